// Stand-in for the ad library's ad request (also the banner request): built by its Builder.
package unnamed;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
