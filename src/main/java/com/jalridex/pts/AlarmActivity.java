package com.jalridex.pts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalridex.olislibrary_v3.tool.JAVATool;
import com.jalridex.olislibrary_v3.tool.OlisNumber;
import com.jalridex.pts.Service.MediaPlayerService;
import com.jalridex.pts.Service.OlisAlarmReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * The screen shown when a module's alarm fires: the clock's image and title from the record named
 * by the "action" extra, with its tone looping until Stop.
 */
public class AlarmActivity extends AppCompatActivity {
    @BindView(R.id.Root) View mRoot;
    @BindView(R.id.Image) SimpleDraweeView mImage;
    @BindView(R.id.Title) TextView mTitle;

    /**
     * Set in onCreate before binding. The connection plays it once the service is connected.
     */
    private String filePath;
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        // The intent also carries file_path. On connect the service is told to play filePath as an
        // alarm.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MediaPlayerService.LocalBinder) service).getService().replayAlarm(filePath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The tone of the alarm "PTSAlarm"+module is kept in the app's files under that name.
     */
    private static File getToneFile(Context context, String action) {
        return new File(context.getFilesDir(), action);
    }

    /**
     * Fetches the tone at filePath into the app's files, so the alarm rings from a local copy; a
     * finished download replaces the previous tone.
     */
    public static void download(Context context, String module, String filePath) {
        // Not named "file": the handler's own field of that name (the .part file) would hide it.
        final File tone = getToneFile(context, "PTSAlarm" + module);
        // The download goes to a ".part" file and is renamed only on success. The existence check
        // in onCreate therefore never picks up a half-written tone.
        new AsyncHttpClient().get(filePath, new FileAsyncHttpResponseHandler(new File(tone.getPath() + ".part")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                response.renameTo(tone);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                // A failed download's partial file is deleted, so it is not left in the app's
                // files.
                response.delete();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the alarm show over the lock screen, turns the screen on and keeps it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The alarm may start the app's process (e.g. after a reboot), so the scaler and Fresco
        // are set up here as MainActivity does.
        OlisNumber.init(this, 375.0F, 667.0F);
        Fresco.initialize(this);
        // SimpleDraweeView needs Fresco initialised before the layout is inflated.
        setContentView(R.layout.activity_alarm);

        ButterKnife.bind(this);
        JAVATool.initViewGroupFromXML(mRoot);

        // The action is both the record's key and the tone file's name ("PTSAlarm" + module).
        String action = getIntent().getStringExtra("action");
        // The record is "title,image_url,file_path,hour,minute,begin,end".
        String[] components = OlisAlarmReceiver.getComponents(JAVATool.getRecord(this).getString(action, ""));
        mTitle.setText(components[0]);
        mImage.setImageURI(components[1]);

        // Streams the tone's address when its download has not finished.
        File file = getToneFile(this, action);
        filePath = file.exists() ? file.getPath() : components[2];

        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("alarming", true);
        // Only a successful bind is recorded, so onDestroy unbinds only what was bound.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Unbinding stops the tone and frees the player.
        if (bound) unbindService(connection);
        super.onDestroy();
    }

    @OnClick(R.id.Stop)
    public void Stop() {
        // The tone stops in onDestroy, when the service is unbound.
        finish();
    }
}
