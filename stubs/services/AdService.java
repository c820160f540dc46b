/*
 * Stand-in for the ad network, which can't be had here. It shows nothing and reports each ad as
 * watched to the end.
 */
package services;

public class AdService {
    public interface Listener {
        void onAdWatched(int adType);
    }

    private final Listener listener;

    public AdService(Listener listener) {
        this.listener = listener;
    }

    public void show(int adType) {
        listener.onAdWatched(adType);
    }
}
