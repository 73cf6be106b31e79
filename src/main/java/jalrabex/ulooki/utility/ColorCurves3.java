package jalrabex.ulooki.utility;

/**
 * Tone curves of the film looks Verde, The Yard, Tanic and Bleached, as the {x, y} points that
 * CurveFilter joins: gray first on every channel, then red, green and blue.
 */
public class ColorCurves3 {

	// Verde: a strong green cast.
	public static final int[][] VerdeGrayCurve = {{0,0},{255,255}};
	public static final int[][] VerdeRedCurve = {{0,0},{128,105},{255,225}};
	public static final int[][] VerdeGreenCurve = {{0,20},{128,160},{255,255}};
	public static final int[][] VerdeBlueCurve = {{0,10},{128,115},{255,230}};

	// The Yard: dim and earthy, bluish shadows, yellow highlights.
	public static final int[][] TheYardGrayCurve = {{0,0},{128,110},{255,230}};
	public static final int[][] TheYardRedCurve = {{0,10},{255,240}};
	public static final int[][] TheYardGreenCurve = {{0,15},{255,235}};
	public static final int[][] TheYardBlueCurve = {{0,25},{128,105},{255,190}};

	// Tanic: tan brown with contrast.
	public static final int[][] TanicGrayCurve = {{0,0},{64,50},{192,205},{255,255}};
	public static final int[][] TanicRedCurve = {{0,30},{128,160},{255,250}};
	public static final int[][] TanicGreenCurve = {{0,15},{128,130},{255,225}};
	public static final int[][] TanicBlueCurve = {{0,0},{128,90},{255,180}};

	// Bleached: flat and light.
	public static final int[][] BleachedGrayCurve = {{0,70},{128,170},{255,245}};
	public static final int[][] BleachedRedCurve = {{0,0},{255,245}};
	public static final int[][] BleachedGreenCurve = {{0,0},{255,250}};
	public static final int[][] BleachedBlueCurve = {{0,0},{255,255}};
}
