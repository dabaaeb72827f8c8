// Stand-in for the ad library's banner sizes, in dp.
package unnamed;

public enum AdSizes {
	BANNER(320, 50), LEVEL_UP_BANNER(300, 250);

	public final int widthDp;
	public final int heightDp;

	AdSizes(int widthDp_, int heightDp_) {
		widthDp = widthDp_;
		heightDp = heightDp_;
	}
}
