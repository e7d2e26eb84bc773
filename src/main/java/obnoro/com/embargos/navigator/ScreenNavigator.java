/*
 * Turns screen numbers into fragment instances and hands them to MainActivity, while keeping a
 * one-step back history in static fields. Drawer picks go through switchToFragmentFromMenu, which
 * maps a drawer item to a screen number and then calls the five-argument switchToFragment. The
 * other switchToFragment and switchToPreviousFragment overloads also end in that method. It picks
 * the fragment, decides which screen the back action returns to, records the bundle and the
 * current number, and then calls switchContent on the activity. switchToPreviousFragment reads the
 * stored back target and bundle, so it relies on an earlier switch having set them.
 */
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
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

public class ScreenNavigator {

    /**
     * Bundle given to the most recent switch, possibly null. The no-argument back call passes it
     * on, so the screen being returned to receives the bundle of the screen it replaces.
     */
    public static Bundle argsReceived;
    /**
     * Screen number the back action returns to, -1 until a switch sets it. A back call while it is
     * -1 matches no case and shows HomeFragment.
     */
    public static int previousFragment = -1;
    /**
     * Number passed to the last switch, recorded even when it matched no case and HomeFragment was
     * shown instead.
     */
    public static int currentFragment = -1;

    /**
     * Maps a drawer item id to a screen number, reusing itemSelected to carry the result. An id
     * that matches no case passes through unchanged and is then treated as a screen number.
     */
    public static void switchToFragmentFromMenu(Activity activity, int itemSelected) {
        Bundle args = null;
        switch (itemSelected) {
            case Common.DRAWER_ITEM_PROFILE_LOGIN:
                // Registered users go to their profile and everyone else goes to the
                // login/register screen.
                boolean isRegistered = Utils.isUserRegistered(activity);
                if (isRegistered) {
                    itemSelected = Common.FRAGMENT_TAG_NUMBER_PROFILE;
                } else {
                    itemSelected = Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER;
                }
                break;
            case Common.DRAWER_ITEM_HOME:
                itemSelected = Common.FRAGMENT_TAG_NUMBER_HOME;
                break;
            case Common.DRAWER_ITEM_NOTIFICATIONS:
                itemSelected = Common.FRAGMENT_TAG_NUMBER_NOTIFICATIONS;
                break;
            case Common.DRAWER_ITEM_INVITE_FRIENDS:
                itemSelected = Common.FRAGMENT_TAG_NUMBER_INVITE_FRIENDS;
                break;
            case Common.DRAWER_ITEM_SOCIAL:
                itemSelected = Common.FRAGMENT_TAG_NUMBER_SOCIAL;
                break;
            case Common.DRAWER_ITEM_LOCATION: // SHOPS
                itemSelected = Common.FRAGMENT_TAG_NUMBER_SHOPS;
                break;
            case Common.DRAWER_ITEM_LEGAL:
                itemSelected = Common.FRAGMENT_TAG_NUMBER_LEGAL;
                break;
            case Common.DRAWER_ITEM_CHAT: // CONVERSATIONS
                // Chat needs an authorization token; without one the user is sent to
                // login/register. The OPENED_FROM entry tells that screen that chat was the
                // target. The bundle is filled in both branches, so the conversations screen
                // receives it too.
                String key = User.getTokenAuthorization(activity);
                args = new Bundle();
                args.putInt(LoginRegisterFragment.OPENED_FROM, Common.FRAGMENT_TAG_NUMBER_CHAT);
                if (key != null) {
                    itemSelected = Common.FRAGMENT_TAG_NUMBER_CHAT;
                } else {
                    itemSelected = Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER;
                }
                break;
            case Common.DRAWER_ITEM_INTRO:
                itemSelected = Common.FRAGMENT_TAG_NUMBER_INTRO;
                break;
            default:
                break;
        }
        // A screen opened from the menu gets no bundle of the screen shown before it.
        switchToFragment(activity, itemSelected, args);
    }

    /**
     * Returns to the stored back target with the stored bundle. The -1 hint lets the destination
     * case choose its own default. Example: from ShopDetail (back target SHOPS) this opens Shops,
     * whose back target then becomes HOME.
     */
    public static void switchToPreviousFragment(Activity activity) {
        switchToFragment(activity, previousFragment, -1, argsReceived, false);
    }

    /**
     * Same as the one-argument form but sends the caller's bundle instead of the stored one.
     */
    public static void switchToPreviousFragment(Activity activity, Bundle args) {
        switchToFragment(activity, previousFragment, -1, args, false);
    }

    /**
     * Opens a screen with an explicit back target and no bundle, which also sets argsReceived to
     * null.
     */
    public static void switchToFragment(Activity activity, int fragmentNumber, int previousFragments) {
        switchToFragment(activity, fragmentNumber, previousFragments, null, false);
    }

    /**
     * Passes a bundle while keeping the current previousFragment as the back-target candidate.
     */
    public static void switchToFragment(Activity activity, int fragmentNumber, Bundle args) {
        switchToFragment(activity, fragmentNumber, previousFragment, args, false);
    }

    public static void switchToFragment(Activity activity, int fragmentNumber, int previousFragments, Bundle args) {
        switchToFragment(activity, fragmentNumber, previousFragments, args, false);
    }

    /**
     * No back-target hint and no bundle: the destination uses its default target, while Home and
     * Intro store -1.
     */
    public static void switchToFragment(Activity activity, int fragmentNumber) {
        switchToFragment(activity, fragmentNumber, -1, null, false);
    }

    /**
     * Each case creates the fragment, sets previousFragment and stores args in argsReceived. The
     * static state changes before the activity is checked, so it persists even if no MainActivity
     * receives the fragment.
     */
    public static void switchToFragment(Activity activity, int fragmentNumber, int previousFragments, Bundle args, boolean openMenu) {
        Fragment newContent = null;
        switch (fragmentNumber) {
            case Common.FRAGMENT_TAG_NUMBER_HOME:
                newContent = new HomeFragment();
                // Home and Intro take the hint as is, so a -1 hint leaves them with no back
                // target.
                previousFragment = previousFragments;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_INTRO:
                newContent = new IntroFragment();
                previousFragment = previousFragments;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER:
                newContent = new LoginRegisterFragment();
                argsReceived = args;
                // Until the intro has been shown, back from login leads to Intro whatever the
                // caller passed. After that the caller's target is used, falling back to HOME.
                boolean isIntroShown = Utils.isIntroShown(activity);
                if (isIntroShown) {
                    if (previousFragments != -1) {
                        previousFragment = previousFragments;
                    } else {
                        previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                    }
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_INTRO;
                }
                break;
            case Common.FRAGMENT_TAG_NUMBER_REMEMBER_PASS:
                newContent = new RememberPasswordFragment();
                // Screens with a fixed parent ignore the previousFragments hint and always go back
                // to the same screen.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_NOTIFICATIONS:
                newContent = new NotificationsFragment();
                // Notifications always backs onto Home, even when a target is passed.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_INVITE_FRIENDS:
                newContent = new InviteFriendsFragment();
                argsReceived = args;
                // A -1 hint means the caller gave no target, so Home is used; the other top-level
                // screens below follow the same pattern.
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                break;
            case Common.FRAGMENT_TAG_NUMBER_SOCIAL:
                newContent = new SocialsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_SHOPS:
                newContent = new ShopsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_LEGAL:
                newContent = new LegalContentFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_CHAT:
                newContent = new ConversationsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_PROFILE:
                newContent = new ProfileFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_SHOP_DETAIL:
                newContent = new ShopDetailFragment();
                // Shop detail always returns to the shops list.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_SHOPS;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL:
                newContent = new DetailProductFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_LEGAL_DETAIL:
                newContent = new LegalContentDetailFragment();
                // Legal detail always returns to the legal list.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_LEGAL;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_ADDRESS:
                newContent = new AddressFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    // Address falls back to Profile rather than Home.
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_PROFILE;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_PROVINCES:
                newContent = new ProvincesFragment();
                // Provinces always returns to the address screen.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_ADDRESS;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_MESSAGES:
                newContent = new MessagesFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    // Messages falls back to the conversations list.
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_CHAT;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_SEARCH:
                newContent = new SearchFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS:
                newContent = new SearchResultsFragment();
                if (previousFragments != -1) {
                    previousFragment = previousFragments;
                } else {
                    previousFragment = Common.FRAGMENT_TAG_NUMBER_HOME;
                }
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_ADD_COMMENT:
                newContent = new AddCommentFragment();
                // The comment, buy and checkout screens all return to product detail, wherever
                // they were opened from.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_BUY_PRODUCT:
                newContent = new BuyProductContentFragment();
                previousFragment = Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_CHECKOUT_PRODUCT:
                newContent = new CheckoutProductFragment();
                previousFragment = Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_NOTIFICATION_SETTINGS:
                newContent = new NotificationsSettingsFragment();
                // Both notification sub-screens return to the notifications list.
                previousFragment = Common.FRAGMENT_TAG_NUMBER_NOTIFICATIONS;
                argsReceived = args;
                break;
            case Common.FRAGMENT_TAG_NUMBER_NOTIFICATION_DETAIL:
                newContent = new NotificationDetailFragment();
                previousFragment = Common.FRAGMENT_TAG_NUMBER_NOTIFICATIONS;
                argsReceived = args;
                break;
            default:
                // Unknown numbers, including -1, show Home. This is the only branch that leaves
                // previousFragment untouched.
                newContent = new HomeFragment();
                argsReceived = args;
                break;
        }
        // Every branch, default included, assigns a fragment, so this block runs on each call.
        if (newContent != null) {
            currentFragment = fragmentNumber;
            // Arguments are set on the new fragment before it is handed to the activity; with a
            // null bundle the fragment gets no arguments.
            if (args != null) {
                newContent.setArguments(args);
            }
            switchFragment(newContent, activity, fragmentNumber, openMenu);
        }
    }

    /**
     * Only a MainActivity can display the fragment. For a null or other activity nothing is shown,
     * though the caller has already updated the static state.
     */
    private static void switchFragment(Fragment fragment, Activity activity, int fragmentNumber, boolean openMenu) {
        if (activity != null) {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.switchContent(fragment, fragmentNumber, openMenu);
            }
        }
    }

}
