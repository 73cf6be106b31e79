package jalrabex.ulooki.utility;

/**
 * Tone curves of the film looks Old Time, Celcius (Kelvin), Cross, Lomo and 1979, as the {x, y}
 * points that CurveFilter joins: gray first on every channel, then red, green and blue.
 */
public class ColorCurves1 {

	// Old Time: faded (lifted blacks, dimmed whites) and warm.
	public static final int[][] OldtimeGrayCurve = {{0,40},{128,135},{255,225}};
	public static final int[][] OldtimeRedCurve = {{0,10},{128,150},{255,255}};
	public static final int[][] OldtimeGreenCurve = {{0,0},{128,130},{255,240}};
	public static final int[][] OldtimeBlueCurve = {{0,0},{128,105},{255,200}};

	// Celcius: warm, red up and blue down, contrast kept.
	public static final int[][] KelvinGrayCurve = {{0,0},{255,255}};
	public static final int[][] KelvinRedCurve = {{0,0},{128,160},{255,255}};
	public static final int[][] KelvinGreenCurve = {{0,0},{128,135},{255,250}};
	public static final int[][] KelvinBlueCurve = {{0,0},{128,100},{255,210}};

	// Cross: cross-processed, hard red and green, flat blue (blue shadows, yellow highlights).
	public static final int[][] CrossGrayCurve = {{0,0},{255,255}};
	public static final int[][] CrossRedCurve = {{0,0},{64,40},{192,220},{255,255}};
	public static final int[][] CrossGreenCurve = {{0,0},{64,50},{192,210},{255,255}};
	public static final int[][] CrossBlueCurve = {{0,50},{255,190}};

	// Lomo: strong contrast, dark shadows, a slight blue lift in them.
	public static final int[][] LomoGrayCurve = {{0,0},{64,35},{192,220},{255,255}};
	public static final int[][] LomoRedCurve = {{0,0},{64,55},{192,205},{255,255}};
	public static final int[][] LomoGreenCurve = {{0,0},{64,55},{192,200},{255,250}};
	public static final int[][] LomoBlueCurve = {{0,20},{255,230}};

	// 1979: warm and a little faded.
	public static final int[][] F1979GrayCurve = {{0,30},{255,235}};
	public static final int[][] F1979RedCurve = {{0,20},{128,145},{255,255}};
	public static final int[][] F1979GreenCurve = {{0,10},{128,128},{255,235}};
	public static final int[][] F1979BlueCurve = {{0,30},{128,110},{255,190}};
}
