package images;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpRequestBuilder;

/**
 * An image that is downloaded from a URL. Until it has loaded it shows the loading region, and
 * the error region when the download fails. Without a URL it shows the given region at once.
 */
public class RemoteImage {
    public interface OnLoadedListener {
        void onLoaded(RemoteImage image);
    }

    private final String url;
    private final TextureRegion errorRegion;
    private TextureRegion region;
    private Texture texture;
    private OnLoadedListener listener;
    private boolean loading;
    private boolean loaded;
    private boolean disposed;

    public RemoteImage(String url, TextureRegion loadingRegion, TextureRegion errorRegion, boolean large) {
        this.url = url;
        this.region = loadingRegion;
        this.errorRegion = errorRegion;
        this.loaded = url == null;
    }

    /** The size is in the URL already; nothing to do here. */
    public void useLargeSize() {
    }

    public void setOnLoadedListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the download; the listener hears when it has ended, in success or failure.
     */
    public void load() {
        if (url == null || loading || loaded) {
            return;
        }
        loading = true;
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(url).build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                final byte[] bytes = response.getResult();
                final boolean ok = response.getStatus().getStatusCode() == 200;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            show(bytes);
                        } else {
                            finish(errorRegion);
                        }
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        finish(errorRegion);
                    }
                });
            }

            @Override
            public void cancelled() {
                failed(null);
            }
        });
    }

    private void show(byte[] bytes) {
        try {
            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
            texture = new Texture(pixmap);
            pixmap.dispose();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            finish(new TextureRegion(texture));
        } catch (Exception e) {
            finish(errorRegion);
        }
    }

    private void finish(TextureRegion result) {
        loading = false;
        loaded = true;
        if (disposed) {
            dispose();
        } else if (result != null) {
            region = result;
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    /** The region to draw now: the loading region, the picture, or the error region. */
    public TextureRegion getRegion() {
        return region;
    }

    /** Marks the image as used now; nothing keeps that here. */
    public void touch() {
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void dispose() {
        disposed = true;
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }
}
