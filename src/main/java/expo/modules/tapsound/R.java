package expo.modules.tapsound;

public final class R {
  private R() {}
}
