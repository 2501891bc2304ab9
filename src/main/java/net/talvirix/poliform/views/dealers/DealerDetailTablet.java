package net.talvirix.poliform.views.dealers;

/**
 * The dealer's details on an extra-large screen, where Navigation opens them.
 */
public class DealerDetailTablet extends DealerDetailPhone {
}
