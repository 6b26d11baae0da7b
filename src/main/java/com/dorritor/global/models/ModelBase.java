package com.dorritor.global.models;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.R;

import java.io.IOException;
import java.util.Observable;

import org.json.JSONException;

/**
 * Base of the observable models: the manager it is registered in, a handler on the main thread,
 * the API clients and the busy state (announced to observers as msg_busy).
 */
public abstract class ModelBase extends Observable implements Handler.Callback {

    private final Handler handler_ = new Handler(Looper.getMainLooper(), this);
    private ModelManager manager_;
    private AsyncApiClient client_;
    private AsyncChirashiApiClient chirashiClient_;
    private boolean busy_;

    public void onRegister(ModelManager manager, ModelIdentifier id) {
        manager_ = manager;
    }

    public ModelManager getManager() {
        return manager_;
    }

    public Handler getHandler() {
        return handler_;
    }

    public boolean handleMessage(Message msg) {
        return false;
    }

    public AsyncApiClient getClient() {
        if (client_ == null) {
            client_ = new AsyncApiClient(handler_);
        }
        return client_;
    }

    public AsyncChirashiApiClient getChirashiClient() {
        if (chirashiClient_ == null) {
            chirashiClient_ = new AsyncChirashiApiClient(handler_);
        }
        return chirashiClient_;
    }

    public boolean isBusy() {
        return busy_;
    }

    public void setBusy(boolean busy) {
        if (busy_ != busy) {
            busy_ = busy;
            Runnable announce = new Runnable() {
                public void run() {
                    setChanged();
                    notifyObservers(Message.obtain(handler_, R.id.msg_busy));
                }
            };
            // The end of a request is announced from the handler, after the result that ends it.
            if (busy) {
                announce.run();
            } else {
                handler_.post(announce);
            }
        }
    }

    protected long getDeviceId() {
        return getManager().getUserPreferences().getDeviceId();
    }

    public String getCacheDir() {
        return getManager().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Asks the server for the model's data; models with an API override it.
     */
    public void startRequest() throws IOException, JSONException {
    }
}
