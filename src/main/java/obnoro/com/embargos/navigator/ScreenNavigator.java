package obnoro.com.embargos.navigator;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.ui.screens.sectionChat.ConversationsFragment;
import obnoro.com.embargos.ui.screens.sectionChat.MessagesFragment;
import obnoro.com.embargos.ui.screens.sectionHome.HomeFragment;
import obnoro.com.embargos.ui.screens.sectionInviteFriends.InviteFriendsFragment;
import obnoro.com.embargos.ui.screens.sectionLegalContent.LegalContentDetailFragment;
import obnoro.com.embargos.ui.screens.sectionLegalContent.LegalContentFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.IntroFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.LoginRegisterFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.RememberPasswordFragment;
import obnoro.com.embargos.ui.screens.sectionNotifications.NotificationDetailFragment;
import obnoro.com.embargos.ui.screens.sectionNotifications.NotificationsFragment;
import obnoro.com.embargos.ui.screens.sectionNotifications.NotificationsSettingsFragment;
import obnoro.com.embargos.ui.screens.sectionProduct.AddCommentFragment;
import obnoro.com.embargos.ui.screens.sectionProduct.BuyProductContentFragment;
import obnoro.com.embargos.ui.screens.sectionProduct.CheckoutProductFragment;
import obnoro.com.embargos.ui.screens.sectionProduct.DetailProductFragment;
import obnoro.com.embargos.ui.screens.sectionProfile.AddressFragment;
import obnoro.com.embargos.ui.screens.sectionProfile.ProfileFragment;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchFragment;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchResultsFragment;
import obnoro.com.embargos.ui.screens.sectionShops.ProvincesFragment;
import obnoro.com.embargos.ui.screens.sectionShops.ShopDetailFragment;
import obnoro.com.embargos.ui.screens.sectionShops.ShopsFragment;
import obnoro.com.embargos.ui.screens.sectionSocials.SocialsFragment;
import obnoro.com.embargos.utils.Utils;

/**
 * Screen routing keyed by integer screen numbers, with navigation state held in static fields.
 * Every caller therefore shares one back target and one argument bundle.
 */
public class ScreenNavigator {

    /**
     * Bundle of the screen switched to most recently. It is replaced on every switch, so a later
     * switch drops the earlier arguments.
     */
    public static Bundle argsReceived;
    /**
     * Screen number that switchToPreviousFragment returns to. It is -1 until the first switch sets
     * it.
     */
    public static int previousFragment = -1;
    public static int currentFragment = -1;

    /**
     * Menu positions differ from screen numbers, so each position is translated first. For
     * example, menu 1 (home) becomes screen 0 and menu 0 (profile) becomes screen 10 or 2.
     */
    public static void switchToFragmentFromMenu(Activity activity, int itemSelected) {
        Bundle args = null;
        switch (itemSelected) {
            case 0: // PROFILE
                boolean isRegistered = Utils.isUserRegistered(activity);
                if (isRegistered) {
                    // A registered user opens the profile screen. Anyone else is sent to
                    // login/register.
                    itemSelected = 10;
                } else {
                    itemSelected = 2;
                }
                break;
            case 1: // HOME
                itemSelected = 0;
                break;
            case 2: // NOTIFICATIONS
                itemSelected = 4;
                break;
            case 3: // INVITE FRIENDS
                itemSelected = 5;
                break;
            case 4: // SOCIAL
                itemSelected = 6;
                break;
            case 5: // SHOPS
                itemSelected = 7;
                break;
            case 6: // LEGAL
                itemSelected = 8;
                break;
            case 7: // CONVERSATIONS
                // Only a null token counts as logged out; an empty token still opens
                // conversations.
                String key = User.getTokenAuthorization(activity);
                args = new Bundle();
                // Login/register is told it was opened for conversations, screen 9. The extra is
                // written even when the conversations screen is shown directly.
                args.putInt(LoginRegisterFragment.OPENED_FROM, 9);
                if (key != null) {
                    itemSelected = 9;
                } else {
                    itemSelected = 2;
                }
                break;
            case 8: // INTRO
                itemSelected = 1;
                break;
            // Unmapped menu positions pass through unchanged as screen numbers.
            default:
                break;
        }
        // A screen opened from the menu gets no bundle of the screen shown before it.
        switchToFragment(activity, itemSelected, args);
    }

    /**
     * Calls with back target -1, which each screen case resolves to its own fixed or default
     * parent.
     */
    public static void switchToPreviousFragment(Activity activity) {
        switchToFragment(activity, previousFragment, -1, argsReceived, false);
    }

    public static void switchToPreviousFragment(Activity activity, Bundle args) {
        switchToFragment(activity, previousFragment, -1, args, false);
    }

    public static void switchToFragment(Activity activity, int fragmentNumber, int previousFragments) {
        switchToFragment(activity, fragmentNumber, previousFragments, null, false);
    }

    /**
     * Keeps the current back target, unless the target screen forces one of its own.
     */
    public static void switchToFragment(Activity activity, int fragmentNumber, Bundle args) {
        switchToFragment(activity, fragmentNumber, previousFragment, args, false);
    }

    public static void switchToFragment(Activity activity, int fragmentNumber, int previousFragments, Bundle args) {
        switchToFragment(activity, fragmentNumber, previousFragments, args, false);
    }

    public static void switchToFragment(Activity activity, int fragmentNumber) {
        switchToFragment(activity, fragmentNumber, -1, null, false);
    }

    /**
     * Every case resets argsReceived to args and sets the back target. A caller's
     * previousFragments value is honoured only when it is not -1, and some screens ignore it and
     * always return to a fixed parent.
     */
    public static void switchToFragment(Activity activity, int fragmentNumber, int previousFragments, Bundle args, boolean openMenu) {
        Fragment newContent = null;
        switch (fragmentNumber) {
            case 0:
                newContent = new HomeFragment();
                previousFragment = previousFragments;
                argsReceived = args;
                break;
            case 1:
                newContent = new IntroFragment();
                previousFragment = previousFragments;
                argsReceived = args;
                break;
            case 2:
                newContent = new LoginRegisterFragment();
                argsReceived = args;
                // Until the intro has been seen, going back from login/register leads to the
                // intro, whatever the caller asked for.
                boolean isIntroShown = Utils.isIntroShown(activity);
                if (isIntroShown) {
                    if (previousFragments != -1) {
                        previousFragment = previousFragments;
                    } else {
                        previousFragment = 0;
                    }
                } else {
                    previousFragment = 1;
                }
                break;
            case 3:
                newContent = new RememberPasswordFragment();
                previousFragment = 2;
                argsReceived = args;
                break;
            case 4:
                newContent = new NotificationsFragment();
                previousFragment = 0;
                argsReceived = args;
                break;
            case 5:
                newContent = new InviteFriendsFragment();
                argsReceived = args;
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                break;
            case 6:
                newContent = new SocialsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 7:
                newContent = new ShopsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 8:
                newContent = new LegalContentFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 9:
                newContent = new ConversationsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 10:
                newContent = new ProfileFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 11:
                newContent = new ShopDetailFragment();
                // Shop detail always goes back to the shops list, screen 7.
                previousFragment = 7;
                argsReceived = args;
                break;
            case 12:
                newContent = new DetailProductFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 13:
                newContent = new LegalContentDetailFragment();
                previousFragment = 8;
                argsReceived = args;
                break;
            case 14:
                newContent = new AddressFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    // An address opened without a back target returns to the profile, screen 10.
                    previousFragment = 10;
                }
                argsReceived = args;
                break;
            case 15:
                newContent = new ProvincesFragment();
                previousFragment = 14;
                argsReceived = args;
                break;
            case 16:
                newContent = new MessagesFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    // Messages default back to the conversations list, screen 9.
                    previousFragment = 9;
                }
                argsReceived = args;
                break;
            case 17:
                newContent = new SearchFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 18:
                newContent = new SearchResultsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = 0;
                }
                argsReceived = args;
                break;
            case 19:
                newContent = new AddCommentFragment();
                // Comment, buy and checkout screens always return to the product detail, screen
                // 12.
                previousFragment = 12;
                argsReceived = args;
                break;
            case 20:
                newContent = new BuyProductContentFragment();
                previousFragment = 12;
                argsReceived = args;
                break;
            case 21:
                newContent = new CheckoutProductFragment();
                previousFragment = 12;
                argsReceived = args;
                break;
            case 22:
                newContent = new NotificationsSettingsFragment();
                previousFragment = 4;
                argsReceived = args;
                break;
            case 23:
                newContent = new NotificationDetailFragment();
                previousFragment = 4;
                argsReceived = args;
                break;
            // An unknown number shows home but leaves previousFragment as it was. currentFragment
            // still records the unknown number.
            default:
                newContent = new HomeFragment();
                argsReceived = args;
                break;
        }
        // newContent is never null here, because the default case always assigns it.
        if (newContent != null) {
            currentFragment = fragmentNumber;
            if (args != null) {
                newContent.setArguments(args);
            }
            switchFragment(newContent, activity, fragmentNumber, openMenu);
        }
    }

    private static void switchFragment(Fragment fragment, Activity activity, int fragmentNumber, boolean openMenu) {
        if (activity != null) {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                // Activities other than MainActivity are silently ignored, yet the static state
                // has already changed.
                mainActivity.switchContent(fragment, fragmentNumber, openMenu);
            }
        }
    }

}
