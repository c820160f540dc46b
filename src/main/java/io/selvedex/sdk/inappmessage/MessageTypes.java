/*
 * Pairs each message type string with the object that handles it. All three handlers are built
 * from the same InAppMessageDao, so they share one data source.
 */
package io.selvedex.sdk.inappmessage;

public final class MessageTypes {
    public final String fullScreenType = "full_screen";
    public final String modalType = "modal";
    public final String stickyBannerType = "sticky_banner";

    public final FullscreenMessageFactory fullScreenMessage;
    public final InAppMessagePresenter modalMessage;
    public final SlideUpMessageFactory stickyBannerMessage;

    public MessageTypes(InAppMessageDao inAppMessageDao) {
        fullScreenMessage = new FullscreenMessageFactory(inAppMessageDao);
        modalMessage = new InAppMessagePresenter(inAppMessageDao);
        stickyBannerMessage = new SlideUpMessageFactory(inAppMessageDao);
    }
}
