package unnamed;

/**
 * How many times one advertisement was shown.
 */
public class AdImpression {

  public int adId;
  /**
   * Can drop to zero or below when an impression is taken back.
   */
  public int count;

  public AdImpression(int adId, int count) {
    this.adId = adId;
    this.count = count;
  }
}
