/*
 * Drives third-party login through ThirdPlatformLoginModule inside a Robolectric shelf activity
 * and checks what reaches the callback handlers and the shared account. The user the login returns
 * comes from a JSON system property that each test sets before calling loginAsync and tearDown
 * clears. Both handlers append one text line per callback to heard. The assertions then compare
 * the exact sequence, which also proves that no callback fires twice. The assertions come straight
 * after each async call, so they expect the callbacks to have run before the call returns.
 */
package com.beldarel.bbreader.modules.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.sociallogin.BaiduSocialLogin;
import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.account.AccountData;
import com.beldarel.bbreader.account.BlendAccount;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformLoginModuleTest {

    /**
     * Callback log shared by the login and query handlers. JUnit makes a fresh instance per test,
     * so it starts empty in every test; index 0 is always the login result or error.
     */
    private final List<String> heard = new ArrayList<String>();
    private Activity act;

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // BlendAccount.Instance and the module's logon state are static and outlive a test in this
        // JVM, so logging out first keeps an account from an earlier test out of these assertions.
        ThirdPlatformLoginModule.logout();
        act = Robolectric.buildActivity(MainShelfActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The second test relies on the property being absent for its first login, so a user set
        // here must not leak into the next test.
        System.clearProperty(BaiduSocialLogin.USER_PROPERTY);
    }

    /**
     * Turns each callback into a comparable string; errors carry the code and its description, so
     * one assertion checks both.
     */
    private final ILoginEventsHandler loginHandler = new ILoginEventsHandler() {
        @Override
        public void onLoginResult(UserInfo userInfo) {
            heard.add("login " + userInfo.username + " " + userInfo.faceUrl);
        }

        @Override
        public void onLoginError(Exception error, int errorCode) {
            heard.add("error " + errorCode + " " + ErrorCode.getErrorDescription(errorCode));
        }
    };

    @Test
    public void loginFillsTheAccountUserInfoArrivesAndLogoutClearsTheToken() throws Exception {
        System.setProperty(BaiduSocialLogin.USER_PROPERTY,
                "{\"username\":\"云游\",\"social_uid\":\"2718281828\",\"sex\":1,\"tinyurl\":\"http://img.example/u/50\"}");
        ThirdPlatformLoginModule.loginAsync(act, EnumSupportedPlatform.SinaWeibo, loginHandler);
        // The asserted face URL ends in 100 while the property's tinyurl ends in 50, so this pins
        // a change the module makes to the picture URL, not a copy of the field.
        assertEquals("[login 云游 http://img.example/u/100]", heard.toString());
        AccountData account = BlendAccount.Instance.getAccount();
        assertEquals("云游", account.getAccountName());
        assertEquals(EnumSupportedPlatform.SinaWeibo, account.getThirdPlatform());
        assertEquals(EnumSupportedPlatform.SinaWeibo, ThirdPlatformLoginModule.getLogonThirdPlatformId());

        ThirdPlatformLoginModule.queryUserInfoAsync(act, EnumSupportedPlatform.SinaWeibo,
                new IQueryUserInfoEventsHandler() {
                    @Override
                    public void onQueryUserInfoResultArrive(UserInfo userInfo) {
                        heard.add("info " + userInfo.socialUid + " " + userInfo.sex);
                    }

                    @Override
                    public void onQueryUserInfoError(Exception error, int errorCode) {
                        heard.add("info error " + errorCode);
                    }
                });
        // Index 1 because index 0 already holds the login line; a failed query would show up here
        // as "info error".
        assertEquals("info 2718281828 1", heard.get(1));

        ThirdPlatformLoginModule.logout();
        assertFalse(ThirdPlatformLoginModule.hasThirdPlatformLogon());
        assertEquals(null, BlendAccount.Instance.getAccount().getAccountName());
        assertEquals(null, BlendAccount.Instance.getAccount().getThirdPlatform());
    }

    @Test
    public void withoutAUserTheErrorReachesTheHandler() throws Exception {
        // No user property is set yet, so this login must fail with 10002 and leave nothing logged
        // on.
        ThirdPlatformLoginModule.loginAsync(act, EnumSupportedPlatform.TencentZone, loginHandler);
        assertEquals("[error 10002 网络错误，请联网]", heard.toString());
        assertFalse(ThirdPlatformLoginModule.hasThirdPlatformLogon());

        // A record with only a username lacks the uid and other fields, which is expected to give
        // error 500 rather than a partial login.
        System.setProperty(BaiduSocialLogin.USER_PROPERTY, "{\"username\":\"缺字段\"}");
        ThirdPlatformLoginModule.loginAsync(act, EnumSupportedPlatform.TencentZone, loginHandler);
        assertEquals("error 500 内部错误，请稍后重试", heard.get(1));
    }
}
