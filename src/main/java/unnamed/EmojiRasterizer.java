package unnamed;

/** One emoji: its glyph in the glyph source and its metadata. */
public final class EmojiRasterizer {
    public final GlyphSource glyphSource;
    public final int index;
    public final MetadataTable metadataTable;

    public EmojiRasterizer(GlyphSource glyphSource, int index, MetadataTable metadataTable) {
        this.glyphSource = glyphSource;
        this.index = index;
        this.metadataTable = metadataTable;
    }

    public MetadataTable getMetadataTable() {
        return metadataTable;
    }
}
