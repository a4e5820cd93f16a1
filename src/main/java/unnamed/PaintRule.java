package unnamed;

/** How a paint preset is applied. */
public enum PaintRule {
    LINEAR
}
