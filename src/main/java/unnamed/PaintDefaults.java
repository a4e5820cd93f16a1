/*
 * Shared PaintPreset constants for each pairing of no rule or PaintRule.LINEAR with the flag set
 * to false or true.
 */
package unnamed;

public abstract class PaintDefaults
{
    public static final PaintPreset PLAIN = new PaintPreset(null, false);
    
    public static final PaintPreset PLAIN_ABSOLUTE = new PaintPreset(null, true);
    
    public static final PaintPreset PLAIN_LINEAR = new PaintPreset(PaintRule.LINEAR, false);
    
    public static final PaintPreset PLAIN_LINEAR_ABSOLUTE = new PaintPreset(PaintRule.LINEAR, true);
}
