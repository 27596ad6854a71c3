/*
 * Sends requests through IxriZaHttp to routes registered on the StandInServer and records, in
 * order, what an RxJava observer receives. One test builds an API with SingleHttpConfig, whose
 * X-Game header the echo route copies into its reply, and checks that the reply arrives on the
 * main looper. The same test then asks for a path with no route and expects an HttpException with
 * code 404. The other test checks that getApiService, given a second base URL, targets that URL
 * even though a service for another base URL was made first.
 */
package com.ixriza.sdk.component.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixriza.sdk.component.http.config.SingleHttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import retrofit2.HttpException;
import retrofit2.http.GET;
import standin.StandInServer;

/** Requests through the SDK's HTTP configurations (one-off and global), answered on the main thread */
@RunWith(RobolectricTestRunner.class)
public class IxriZaHttpTest {
    interface EchoApi {
        @GET("echo")
        Observable<JsonObject> echo();

        @GET("nowhere")
        Observable<JsonObject> nowhere();
    }

    /**
     * Keeps every event in order: the body, the Throwable, or the string "complete". onMain
     * records the thread of the last onNext only.
     */
    private static class Recorder extends DisposableObserver<JsonObject> {
        final List<Object> got = new ArrayList<>();
        boolean onMain;

        @Override public void onNext(JsonObject o) { got.add(o); onMain = Looper.myLooper() == Looper.getMainLooper(); }
        @Override public void onError(Throwable e) { got.add(e); }
        @Override public void onComplete() { got.add("complete"); }

        /**
         * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so that
         * events posted to it are delivered. On timeout it returns without failing, leaving the
         * assertions that follow to fail.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !got.contains("complete") && got.stream().noneMatch(o -> o instanceof Throwable); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void aRequestCarriesTheGlobalHeadersAndAnswersOnTheMainThread() throws Exception {
        StandInServer server = StandInServer.get();
        // The route reads the request's X-Game header and sends it back as the "game" field, so
        // the reply shows which headers went out.
        server.route("/echo", exchange -> {
            JsonObject body = new JsonObject();
            body.addProperty("game", exchange.getRequestHeaders().getFirst("X-Game"));
            StandInServer.sendJson(exchange, 200, body);
        });
        String baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        EchoApi single = SingleHttpConfig.getInstance().baseUrl(baseUrl)
                .headers(Collections.singletonMap("X-Game", "lua")).createApi(EchoApi.class);

        Recorder ok = new Recorder();
        // This form of execute takes a supplier, so the observable is only built when the lambda
        // is called.
        IxriZaHttp.execute(() -> single.echo(), ok);
        ok.await();
        assertEquals("lua", ((JsonObject) ok.got.get(0)).get("game").getAsString());
        assertTrue(ok.onMain);

        Recorder missing = new Recorder();
        // No route is registered for /nowhere, so the server answers 404, which Retrofit delivers
        // to onError as an HttpException.
        IxriZaHttp.execute(IxriZaHttp.getApiService(baseUrl, EchoApi.class).nowhere(), missing);
        missing.await();
        assertEquals(404, ((HttpException) missing.got.get(0)).code());
    }

    @Test
    public void aServiceForAnotherBaseUrlAsksThatUrl() throws Exception {
        StandInServer server = StandInServer.get();
        for (String name : new String[] {"one", "two"}) {
            // Each route answers with its own name, so the body tells which base URL the request
            // actually reached.
            server.route("/" + name + "/echo", exchange -> {
                JsonObject body = new JsonObject();
                body.addProperty("game", name);
                StandInServer.sendJson(exchange, 200, body);
            });
        }
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        // A service for one/ is created first and never used; the call below must still reach
        // two/.
        IxriZaHttp.getApiService(root + "one/", EchoApi.class);

        Recorder two = new Recorder();
        IxriZaHttp.execute(IxriZaHttp.getApiService(root + "two/", EchoApi.class).echo(), two);
        two.await();
        assertEquals("two", ((JsonObject) two.got.get(0)).get("game").getAsString());
    }
}
