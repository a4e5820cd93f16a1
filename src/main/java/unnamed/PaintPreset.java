package unnamed;

/** A paint preset: its rule and whether it is absolute. */
public final class PaintPreset {
    public final PaintRule rule;
    public final boolean absolute;

    public PaintPreset(PaintRule rule, boolean absolute) {
        this.rule = rule;
        this.absolute = absolute;
    }
}
