/*
 * Tests identity rules: where IdentityManager takes the push token from, that TokenProcessor keeps
 * its token when told of an empty one, and that deleting the AAID leads to a new non-empty one.
 * setUp drops the IdentityManager singleton by reflection so each test inits a new one on the test
 * application.
 */
package sdk.identity.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.huawei.agconnect.core.d.a.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import sdk.common.data.config.ConfigManager;
import sdk.runtime.SdkContext;
import sdk.task.SuccessListener;

@RunWith(RobolectricTestRunner.class)
public class IdentityRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(IdentityManager.class, "sInstance", null);
        SdkContext.init(context);
        IdentityManager.getInstance().init(context);
    }

    @Test
    public void pushTokenFromConfigElseFromPreferences() {
        // A non-empty token in the config wins; an empty one falls back to push_token in the
        // global_v2 preferences.
        ConfigManager.getInstance().getConfig().setPushToken("from-config");
        assertEquals("from-config", IdentityManager.getInstance().getPushToken());

        ConfigManager.getInstance().getConfig().setPushToken("");
        context.getSharedPreferences("global_v2", 0).edit().putString("push_token", "from-prefs").commit();
        assertEquals("from-prefs", IdentityManager.getInstance().getPushToken());
    }

    @Test
    public void emptyTokenKeepsThePreviousOne() throws Exception {
        TokenProcessor processor = new TokenProcessor();
        processor.syncToken();
        String token = processor.getToken();
        // The listener is an inner class, so it is built by reflection with the enclosing
        // TokenProcessor passed as the constructor's argument.
        SuccessListener<b_2> listener = (SuccessListener<b_2>) ReflectionHelpers.callConstructor(
                Class.forName(TokenProcessor.class.getName() + "$TokenSuccessListener"),
                ClassParameter.from(TokenProcessor.class, processor));
        // Hands the listener a result carrying an empty string; the token from the earlier sync
        // must stay.
        listener.onSuccess(new b_2("", 0));
        assertFalse(token.isEmpty());
        assertEquals(token, processor.getToken());
    }

    @Test
    public void deleteAaidSyncsANewOne() throws Exception {
        AaidProcessor.getInstance().syncAaid(context);
        String aaid = IdentityApi.getAaid();
        IdentityManager.getInstance().deleteAaid();
        // The new AAID may arrive on another thread, so the test polls for up to about 2 s, 100
        // rounds of 20 ms.
        for (int i = 0; i < 100 && aaid.equals(IdentityApi.getAaid()); i++) {
            Thread.sleep(20);
        }
        assertNotEquals(aaid, IdentityApi.getAaid());
        assertFalse(IdentityApi.getAaid().isEmpty());
    }
}
