package obnoro.com.embargos.ui.screens.sectionSocials;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Social;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

/**
 * Social links from the Social table, in position order, each row named by its
 * position; the list reloads when /social or /data has rewritten the table. A tap opens
 * the link with a view intent (the mail entry as a mailto: link).
 */
public class SocialsFragment extends Fragment implements MainActivity.OnServerResponseListener {

    ListView mList;
    List<Social> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.socials_layout, null);

        mList = (ListView) v.findViewById(R.id.listview);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Social item = itemList.get(pos);
                String url = Common.KEY_EMAIL.equals(item.title) ? "mailto:" + item.content : item.content;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        ServiceHelper.getSocialContent(getActivity(), (RequestCallback.RequestListener) getActivity());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        new initDataAsyncTask().execute();
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        if (idWS == Common.WS_GET_SOCIAL_CONTENT || idWS == Common.WS_GET_DATA_CONTENT) {
            new initDataAsyncTask().execute();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        if (idWS == Common.WS_GET_SOCIAL_CONTENT || idWS == Common.WS_GET_DATA_CONTENT) {
            new initDataAsyncTask().execute();
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
    }

    public class initDataAsyncTask extends AsyncTask<Object, Void, List<Social>> {

        @Override
        protected List<Social> doInBackground(Object... params) {
            return Social.getListSocial();
        }

        @Override
        protected void onPostExecute(List<Social> result) {
            String[] names = mList.getResources().getStringArray(R.array.socials_names);
            List<String> labels = new ArrayList<String>();
            for (Social item : result) {
                labels.add(item.label(names));
            }
            itemList = result;
            mList.setAdapter(new ArrayAdapter<String>(mList.getContext(), R.layout.socials_list_item, labels));
        }
    }
}
