package games.my.mrgs.showcase;

import games.my.mrgs.showcase.internal.MRGSShowcaseImpl;

/**
 * The showcase of the app's advertising campaigns.
 */
public abstract class MRGSShowcase {

    public static MRGSShowcase getInstance() {
        return MRGSShowcaseImpl.getInstance();
    }
}
