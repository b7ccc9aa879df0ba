package app.ads;

public interface AdClickListener {
    void onAdShown();
    void onAdClicked();
}
