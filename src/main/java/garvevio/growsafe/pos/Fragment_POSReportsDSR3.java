/*
 * Shows a server-generated POS report for the branch, category and date picked in
 * Fragment_POSReports by loading it into a WebView. onCreateView reads that selection from
 * Fragment_POSReports' static fields and the session preferences, builds the report URL, and
 * passes it to startWebView. startWebView installs a client that keeps link navigation inside the
 * WebView, closes a blocking progress dialog when a page finishes, and toasts load errors. Those
 * static fields must be set before this fragment's view is created.
 */
package garvevio.growsafe.pos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.R;

public class Fragment_POSReportsDSR3 extends BaseFragment {
    View mainview;
    WebView webView;
    SharedPreferences shared;
    /**
     * Stores the instance number in the arguments bundle, which the system keeps when it recreates
     * the fragment.
     */
    public static Fragment_POSReportsDSR3 newInstance(int instance)
    {

        Fragment_POSReportsDSR3 fragment = new Fragment_POSReportsDSR3();
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_pos_re_dsr3, container, false);
        TextView tv = mainview.findViewById(R.id.heading);
        // Heading joins branch and category name with " | ", so "Main" and "Seeds" show as "Main |
        // Seeds".
        tv.setText(Fragment_POSReports.posCatBranchName + " | " + Fragment_POSReports.posCatCatName);
        webView = mainview.findViewById(R.id.webView);
        shared = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Missing session keys fall back to the given default instead of null, so the URL is
        // always built.
        String url ="https://reports.example/appFile/posDSRReports.php?database=" + shared.getString("Database", "") + "&id=" + shared.getString("Id","") +
                "&date="+Fragment_POSReports.posCatDate+"&month="+Fragment_POSReports.posCatMonth +"&year="+Fragment_POSReports.posCatYear +
                "&branchId="+ Fragment_POSReports.posCatBranchId;
        startWebView(url);
        return mainview;
    }

    private void startWebView(String url) {

        //Create new webview Client to show progress dialog
        //When opening a url or click on link

        webView.getSettings().setJavaScriptEnabled(true);

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // show loading spinner on start
        progressDialog.setMessage("Loading...");
        // Back presses cannot close the dialog, so it stays up until onPageFinished dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView.setWebViewClient(new WebViewClient() {

            //If you will not use this method url links are opeen in new brower not in webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps followed links in this WebView instead of
                // handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Uri uri = Uri.parse(url);
                try
                {
                    // the result is checked but not acted upon
                    String result=uri.getQueryParameter("gsresult");
                    result.equals("success");
                }
                catch (Exception e)
                {

                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide loader on page finish
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle error
                Toast.makeText(getActivity(), "Error:"+description, Toast.LENGTH_SHORT).show();
            }

        });

        // Load the initial URL
        webView.loadUrl(url);
    }
}
