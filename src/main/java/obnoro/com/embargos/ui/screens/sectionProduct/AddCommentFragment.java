/*
 * Lets the user write a comment and pick a rating for a product passed in the fragment arguments,
 * then posts both to the server. onCreateView wires the text field, the send button and four
 * rating buttons. onResume reads the product and builds the heading, and the send button runs
 * addComment, which opens a loading view and starts the request. The reply comes back through the
 * onSuccess or onFailure callbacks, which close the loading view and show a result dialog. rating
 * and itemSelected carry state between these steps, and addComment sends nothing until onResume
 * has found a product.
 */
package obnoro.com.embargos.ui.screens.sectionProduct;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

/**
 * Screen for writing a comment and rating on a product. It posts through ServiceHelper and handles
 * the server replies to that post as its activity's response listener.
 */
public class AddCommentFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * Bundle key for the Product this screen comments on; BuyProductContentFragment uses it when
     * it opens this screen.
     */
    public static String ITEM_SELECTED = "item_selected";
    Bundle argsReceived;
    boolean dataLoaded;
    Button btnAddComment;
    Product itemSelected;
    /**
     * Rating sent with the comment. It stays 5 until one of the four buttons is tapped, and each
     * button replaces it with its own Common value.
     */
    int rating = 5;

    EditText addCommentEditText;
    TextView addCommentTitleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_comment_layout, null);

        //Desplazar la vista al abrir el teclado en lugar de redimensionarla
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnAddComment = (Button) view.findViewById(R.id.btnAddComment);
        btnAddComment.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        addCommentTitleTextView = (TextView) view.findViewById(R.id.add_comment_title);
        addCommentEditText = (EditText) view.findViewById(R.id.addCommentEditText);

        // Each of the four rating buttons follows the same steps: clear the whole row, mark
        // itself, then store its rating value.
        final Button commentValoration1 = (Button) view.findViewById(R.id.commentValoration1);
        commentValoration1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button is marked selected; clearRating unmarks the others.
                clearRating(v);
                commentValoration1.setSelected(true);
                rating = Common.VALUE_COMMENT_1;
            }
        });

        final Button commentValoration2 = (Button) view.findViewById(R.id.commentValoration2);
        commentValoration2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRating(v);
                commentValoration2.setSelected(true);
                rating = Common.VALUE_COMMENT_2;
            }
        });

        final Button commentValoration3 = (Button) view.findViewById(R.id.commentValoration3);
        commentValoration3.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRating(v);
                commentValoration3.setSelected(true);
                rating = Common.VALUE_COMMENT_3;
            }
        });

        final Button commentValoration4 = (Button) view.findViewById(R.id.commentValoration4);
        commentValoration4.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRating(v);
                commentValoration4.setSelected(true);
                rating = Common.VALUE_COMMENT_4;
            }
        });

        return view;
    }

    /** Unmarks every rating button in the row of the one tapped. */
    private static void clearRating(View tapped) {
        // Relies on all rating buttons sharing one parent ViewGroup. Any other child of that same
        // parent is also unselected.
        ViewGroup row = (ViewGroup) tapped.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(false);
        }
    }

    private void addComment(){
        // Empty or whitespace-only text goes to the else branch and shows the empty-fields alert
        // instead of sending. For example, "   " trims to length 0.
        String addCommentText = addCommentEditText.getText().toString();
        if(addCommentText != null && addCommentText.trim().length() > 0){
            // Without a product from the arguments the method returns silently, with no request
            // and no dialog.
            if(itemSelected != null){
                String idProduct = String.valueOf(itemSelected.id);
                if(idProduct != null){
                    // The loading view opened here is closed only in the add-comment success or failure
                    // callbacks.
                    MainApplication.showCustomLoadingView(getActivity());
                    // The title sent is a fixed literal, so only the body and the rating come from
                    // the user. The activity is cast to RequestListener, so it must implement that
                    // interface, and the result reaches this fragment only through the callbacks
                    // below.
                    ServiceHelper.postComment(getActivity(), idProduct, "Titulo", addCommentText, rating, (RequestCallback.RequestListener) getActivity());
                }
            }
        }else{
            String title = getString(R.string.add_comment_actionbar_title);
            String msg = getString(R.string.common_empty_fields_msg);
            String buttonOK = getString(R.string.common_ok);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Arguments are reread on every resume, so itemSelected follows the current Bundle. With
        // no arguments or no product, the heading is left unchanged and addComment will not send.
        argsReceived = getArguments();
        if (argsReceived != null) {
            itemSelected = (Product) argsReceived.getSerializable(ITEM_SELECTED);
            if (itemSelected != null) {
                String title = itemSelected.name;
                String username = User.getUserName(getActivity());
                String text = getString(R.string.add_comment_title);
                // The add_comment_title format receives the user name as its first argument and
                // the product name as its second.
                String titleFormatted = String.format(text, username, title);
                addCommentTitleTextView.setText(titleFormatted);
            }
        }
    }


    @Override
    public void onSuccess(Object response, int idWS) {
        // Only the add-comment reply is handled; replies for other service ids delivered to this
        // listener are ignored.
        if(idWS == Common.WS_POST_ADD_COMMENT){
            MainApplication.closeLoadingView(getActivity(), false);
            String titleString = getString(R.string.add_comment_actionbar_title);
            String msg = getString(R.string.add_comment_msg_ok);
            String buttonOK = getString(R.string.common_ok);
            View.OnClickListener okListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MainApplication.closeCustomAlertDialog();
                    // After a successful post, OK leaves this screen and switches to the home
                    // fragment.
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);
                }
            };
            MainApplication.showCustomAlertDialog(getActivity(), titleString, msg, buttonOK, null, okListener);
        }
    }

    /**
     * Same handling as the two-argument overload; the extra result is not used.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        if(idWS == Common.WS_POST_ADD_COMMENT){
            MainApplication.closeLoadingView(getActivity(), false);
            String titleString = getString(R.string.add_comment_actionbar_title);
            String msg = getString(R.string.add_comment_msg_ok);
            String buttonOK = getString(R.string.common_ok);
            View.OnClickListener okListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MainApplication.closeCustomAlertDialog();
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);
                }
            };
            MainApplication.showCustomAlertDialog(getActivity(), titleString, msg, buttonOK, null, okListener);
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
        if(idWS == Common.WS_POST_ADD_COMMENT){
            MainApplication.closeLoadingView(getActivity(), false);
            String titleString = getString(R.string.add_comment_actionbar_title);
            String msg = getString(R.string.add_comment_msg_error);
            String buttonOK = getString(R.string.common_ok);
            // On failure OK only closes the dialog, so the user stays on this screen with the
            // typed text and can send again.
            View.OnClickListener okListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MainApplication.closeCustomAlertDialog();

                }
            };
            MainApplication.showCustomAlertDialog(getActivity(), titleString, msg, buttonOK, null, okListener);
        }
    }
}
