package solreNia.HiddenPhotoCalculator.CalculatorHider;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
