/*
 * Feeds replies straight to DataGet.onPostExecute, with no network. It checks the fields parsed
 * into the model and what a new model loads back from the cache.
 */
package com.renvenix.pre_edits.Helpers;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.renvenix.pre_edits.AppTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigModelTest {

    private Application app;

    @Before
    public void setUp() {
        app = freshApp();
    }

    @Test
    public void replyIsParsedCachedAndLoadedByTheNextModel() {
        RemoteConfigModel model = new RemoteConfigModel(app, false);
        // A new model with nothing cached has null content.
        assertNull(model.contentString);

        model.new DataGet().onPostExecute("{\"version\":2,\"epoch\":1000,\"content\":\"Terms\",\"playStoreListing\":\"market://x\"}");
        assertEquals(2, model.version);
        assertEquals("Terms", model.contentString);
        // The epoch counts milliseconds: 1000 becomes new Date(1000).
        assertEquals(new Date(1000), model.dateUpdated);

        // A second model reads the cached reply when it is built.
        RemoteConfigModel next = new RemoteConfigModel(app, false);
        assertEquals("Terms", next.contentString);
        assertEquals("market://x", next.playStoreListingURL);
    }

    @Test
    public void aReplyMissingAKeyKeepsTheLaterFieldsAndAZeroEpochKeepsTheDate() {
        RemoteConfigModel model = new RemoteConfigModel(app, false);
        model.new DataGet().onPostExecute("{\"version\":2,\"epoch\":1000,\"content\":\"Terms\",\"playStoreListing\":\"market://x\"}");

        // This reply has no content key. Version takes 3, but content and the listing keep their
        // old values, the listing even though it is present. An epoch of 0 leaves the date as it
        // was.
        model.new DataGet().onPostExecute("{\"version\":3,\"epoch\":0,\"playStoreListing\":\"market://y\"}");
        assertEquals(3, model.version);
        assertEquals("Terms", model.contentString);
        assertEquals("market://x", model.playStoreListingURL);
        assertEquals(new Date(1000), model.dateUpdated);
        // the raw reply is what the next model loads
        assertNull(new RemoteConfigModel(app, false).contentString);
    }

    @Test
    public void aReplyThatIsNotJsonKeepsTheLastGoodDetails() {
        RemoteConfigModel model = new RemoteConfigModel(app, false);
        model.new DataGet().onPostExecute("{\"version\":2,\"epoch\":1000,\"content\":\"Terms\",\"playStoreListing\":\"market://x\"}");

        // A reply that is not JSON changes no field, and the earlier good reply stays the one a
        // new model loads.
        model.new DataGet().onPostExecute("<html>Bad gateway</html>");
        assertEquals("Terms", model.contentString);
        assertEquals("Terms", new RemoteConfigModel(app, false).contentString);
    }
}
