// Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher), written for this project's adapter: not the real SDK.
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded,
    adAlreadyLoaded,
    adFailedToLoad,
    adEmpty,
    adShown,
    adFailedToShow,
    adClicked,
    adEnded,
    adClosed
}
