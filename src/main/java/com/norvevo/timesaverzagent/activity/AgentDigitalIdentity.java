/*
 * Shows the agent's digital ID card. It reads the name, bio, numeric ID and a verification URL
 * from the app's shared preferences, fills the header views and loads the profile picture. It then
 * encodes the URL as a QR code off the main thread. onCreate must bind the views in setID before
 * any method touches them. The loader stays visible and the content hidden until GenerateQRCode's
 * onPostExecute swaps them and shows the bitmap that TextToImageEncode built from ZXing's bit
 * matrix.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class AgentDigitalIdentity extends AppCompatActivity {

    private static final String CLEVERTAP_SCREEN_NAME = "Digital ID";

    private static final String SCREEN_NAME = "Agent Digital ID";

    ScrollView agentIDScrollContainer;
    ImageView imageView;
    CircleImageView agentProfileImage;
    TextView agentNameTV;
    TextView agentIDTV;
    TextView agentBioTV;
    Bitmap bitmap;
    /**
     * Requested width and height, in pixels, of the QR code, and also the row stride used when
     * copying pixels into the bitmap.
     */
    public static final int QRcodeWidth = 500;
    /**
     * Text encoded into the QR code; an empty value means no encoding is attempted.
     */
    String URL;
    /**
     * Zero is the default when the preference is missing, and setAgentDetails treats it as "no
     * ID".
     */
    int agentID;
    String agentBio;
    String agentName;
    ProgressBar loader;
    Toolbar toolbar;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_digital_identity);

        // The visit is reported twice, under the Google Analytics screen name and under the
        // CleverTap screen name, which differ.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> cleverTapEventData = new HashMap<>();
        cleverTapEventData.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", cleverTapEventData);

        sharedPreferences = TimesaverzAgentSharedPrefs.getInstance();

        setID();

        // Stays this way until GenerateQRCode.onPostExecute runs, whatever the encoding outcome.
        loader.setVisibility(View.VISIBLE);
        agentIDScrollContainer.setVisibility(View.GONE);

        getAgentDetailsFromINITSharedPrefs();

        // Relies on the fields read just above; missing string keys come back as "", so the
        // isEmpty checks see empty text rather than null.
        setAgentDetails();

        new GenerateQRCode().execute();
    }

    private void setAgentDetails() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.agent_digital_identity));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The picture URL is the base link, a slash, the agent ID and ".jpg", so agent 42 gives
        // ".../42.jpg"; fit() scales it to the view's size and the placeholder shows while it
        // loads.
        Picasso.with(this)
                .load(getString(R.string.get_agent_profile_pictures_base_link) + "/" + TimesaverzAgentApplication.getAgentID() + ".jpg")
                .fit()
                .placeholder(R.drawable.profile_picture_placeholder_200)
                .into(agentProfileImage);
        // Empty values leave whatever text the layout already holds.
        if (!agentName.isEmpty()) {
            agentNameTV.setText(agentName);
        }
        if (!agentBio.isEmpty()) {
            agentBioTV.setText(agentBio);
        }
        if (agentID != 0) {
            agentIDTV.setText(String.valueOf(agentID));
        }
    }

    private void setID() {
        imageView = (ImageView) findViewById(R.id.agent_qr_code);
        loader = (ProgressBar) findViewById(R.id.loader);
        agentProfileImage = (CircleImageView) findViewById(R.id.agent_profile_image);
        agentNameTV = (TextView) findViewById(R.id.agent_name);
        agentIDTV = (TextView) findViewById(R.id.agent_id);
        agentBioTV = (TextView) findViewById(R.id.agent_description);
        agentIDScrollContainer = (ScrollView) findViewById(R.id.agent_id_scroll_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Keys and defaults here are the only source of the card's data; nothing on this screen is
     * fetched from the network except the profile picture.
     */
    private void getAgentDetailsFromINITSharedPrefs() {
        agentBio = sharedPreferences.getString("agentBio", "");
        URL = sharedPreferences.getString("agentVerificationURL", "");
        agentName = sharedPreferences.getString("agentFullName", "");
        agentID = sharedPreferences.getInt("agentID", 0);
    }

    /**
     * doInBackground runs on a worker thread and writes the activity's bitmap field; onPostExecute
     * runs on the UI thread and receives the returned value.
     */
    public class GenerateQRCode extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // With an empty URL, or when the encoder throws WriterException, the field is
                // returned unchanged, which is null on a first run.
                if (!URL.isEmpty()) {
                    bitmap = TextToImageEncode(URL);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap clears the image view, so the card still appears, just without a QR
            // code.
            loader.setVisibility(View.GONE);
            agentIDScrollContainer.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);

        }
    }


    /**
     * Asks ZXing for a QR_CODE at QRcodeWidth by QRcodeWidth with no hints; an
     * IllegalArgumentException yields null, while WriterException goes to the caller.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // Row-major buffer: module (x, y) lands at y * width + x, so on a 500-wide matrix (3, 2)
        // goes to index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules take the black colour resource and clear ones take white, both
                // looked up again for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        ContextCompat.getColor(getApplicationContext(), R.color.black) : ContextCompat.getColor(getApplicationContext(), R.color.white);
            }
        }
        // ARGB_4444 stores each pixel in 16 bits.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

}
