/*
 * Checks each of RegexUtils' validators with inputs that pass and inputs that fail, under
 * Robolectric so that the password rule can read preferences. The two password tests differ only
 * in whether a rule is stored under new_register; without one, the default rule applies.
 */
package com.belrelix.commonlibrary.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The input rules of the login, apply and card screens, each with a wrong input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegexUtilsTest {

    @Before
    public void openPreferences() {
        // checkPwdRule reads the rule the app saved from /c/globalconfig/.
        new PrefrenceUtils(RuntimeEnvironment.getApplication(), "config", Context.MODE_PRIVATE);
    }

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(RegexUtils.checkPhone("13812345678"));
        assertFalse(RegexUtils.checkPhone("23812345678"));
        assertFalse(RegexUtils.checkPhone("1381234567"));
    }

    @Test
    public void passwordFollowsTheDefaultRule() {
        assertTrue(RegexUtils.checkPwdRule("abc123"));
        assertFalse(RegexUtils.checkPwdRule("123456"));
        // An all-digit password and a four-character mix both fail, so the default rule wants
        // letters together with digits and more than four characters.
        assertFalse(RegexUtils.checkPwdRule("ab12"));
    }

    @Test
    public void passwordFollowsTheRuleFromTheServer() {
        // Robolectric gives each test a fresh application, so this stored rule never reaches the
        // default-rule test; under it, six digits pass and letters fail.
        PrefrenceUtils.put("new_register", "^\\d{6}$");
        assertTrue(RegexUtils.checkPwdRule("123456"));
        assertFalse(RegexUtils.checkPwdRule("abc123"));
    }

    @Test
    public void nameIsChinese() {
        assertTrue(RegexUtils.checkName("张三"));
        assertTrue(RegexUtils.checkName("阿依·古丽"));
        assertFalse(RegexUtils.checkName("Zhang San"));
    }

    @Test
    public void idNumberHasItsCheckCodeOrFifteenDigits() {
        assertTrue(RegexUtils.checkIDNo("11010519491231002X"));
        assertTrue(RegexUtils.checkIDNo("110105491231002"));
        // An eighteen-digit number whose last digit doesn't match its check code fails.
        assertFalse(RegexUtils.checkIDNo("110105194912310021"));
    }

    @Test
    public void filterKeepsOnlyTheName() {
        assertEquals("北京市", RegexUtils.StringFilter("#北京市"));
    }
}
