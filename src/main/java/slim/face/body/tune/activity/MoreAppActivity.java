/*
 * Shows a list of other apps fetched as JSON from a remote endpoint, and opens their store pages.
 * onCreate binds the views, sets up a vertical RecyclerView and starts LoadMoreAppsTask. The task
 * downloads and parses the list into moreApps off the main thread, then hands that list to a
 * MoreAppAdapter on the main thread. moreApps is shared by both threads but is read only after the
 * background step has finished.
 */
package slim.face.body.tune.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.adapter.MoreAppAdapter;
import slim.face.body.tune.model.FilterMeta;
import slim.face.body.tune.util.TextFetcher;

public class MoreAppActivity extends Activity {
    @BindView(R.id.imgv_back)
    ImageView mImgvBack;

    @BindView(R.id.rcv_more_app)
    RecyclerView mRcvMoreApp;

    /**
     * Filled only by fetchApps. It stays empty when the download or parsing fails, and the adapter
     * is then still attached with no rows.
     */
    private ArrayList<FilterMeta> moreApps;

    /**
     * Tries the market: scheme first, which needs an installed store app; if no activity handles
     * it, the same package id is opened as a web page instead.
     */
    public void openAppPage(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        ButterKnife.bind(this);

        mRcvMoreApp.setHasFixedSize(true);
        mRcvMoreApp.setLayoutManager(new LinearLayoutManager(App.getContext(), LinearLayoutManager.VERTICAL, false));

        // Created before the task starts, since fetchApps adds to it without a null check.
        moreApps = new ArrayList<>();

        new LoadMoreAppsTask().execute("http://ads.moreapps.example/api/ads/v1/GetAllActiveForMoreApps");
    }

    private class LoadMoreAppsTask extends AsyncTask<String, Void, Void> {
        private TextFetcher fetcher = new TextFetcher();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            return fetchApps(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showApps(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        /**
         * Runs on the background thread, and a null reply from fetchText adds nothing. Malformed
         * text makes the JSONArray constructor throw before any entry is added, which leaves the
         * list empty. A key missing from an entry only leaves that field unset, so an object with
         * just Name and Package still becomes a row.
         */
        protected Void fetchApps(String... params) {
            String data = fetcher.fetchText(params[0]);
            if (data != null) {
                try {
                    JSONArray jsonApps = new JSONArray(data);
                    for (int i = 0; i < jsonApps.length(); i++) {
                        JSONObject jsonApp = (JSONObject) jsonApps.get(i);
                        FilterMeta app = new FilterMeta();

                        if (jsonApp.has("Icon")) {
                            app.setIcon((String) jsonApp.get("Icon"));
                        }
                        if (jsonApp.has("Name")) {
                            app.setName((String) jsonApp.get("Name"));
                        }
                        if (jsonApp.has("Description")) {
                            app.setDescription((String) jsonApp.get("Description"));
                        }
                        if (jsonApp.has("Package")) {
                            app.setPackageName((String) jsonApp.get("Package"));
                        }

                        moreApps.add(app);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after fetchApps has returned, so the adapter receives the
         * finished list.
         */
        protected void showApps(Void unused) {
            super.onPostExecute(unused);

            MoreAppAdapter adapter = new MoreAppAdapter(MoreAppActivity.this, moreApps);
            mRcvMoreApp.setAdapter(adapter);
        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
