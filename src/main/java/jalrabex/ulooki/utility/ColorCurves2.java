package jalrabex.ulooki.utility;

/**
 * Tone curves of the film looks Nasa, Morning Bird and Veggie, as the {x, y} points that
 * CurveFilter joins: gray first on every channel, then red, green and blue.
 */
public class ColorCurves2 {

	// Nasa: cool, blue up and red down.
	public static final int[][] NasaGrayCurve = {{0,10},{128,120},{255,245}};
	public static final int[][] NasaRedCurve = {{0,0},{128,110},{255,230}};
	public static final int[][] NasaGreenCurve = {{0,0},{128,128},{255,250}};
	public static final int[][] NasaBlueCurve = {{0,20},{128,150},{255,255}};

	// Morning Bird: soft (lifted shadows) and warm.
	public static final int[][] MorningBirdGrayCurve = {{0,25},{128,140},{255,245}};
	public static final int[][] MorningBirdRedCurve = {{0,10},{128,145},{255,255}};
	public static final int[][] MorningBirdGreenCurve = {{0,5},{128,132},{255,245}};
	public static final int[][] MorningBirdBlueCurve = {{0,0},{128,115},{255,225}};

	// Veggie: green with some contrast.
	public static final int[][] VeggieGrayCurve = {{0,0},{64,55},{192,200},{255,255}};
	public static final int[][] VeggieRedCurve = {{0,0},{128,115},{255,235}};
	public static final int[][] VeggieGreenCurve = {{0,15},{128,150},{255,255}};
	public static final int[][] VeggieBlueCurve = {{0,0},{128,110},{255,220}};
}
