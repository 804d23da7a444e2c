/*
 * Checks the login flow: valid credentials store the shop id and the hashed password, fetch config
 * and promotions and open the websocket, and then the hint screen leads to the ordinary or the hsh
 * shopping screen, depending on the shop flag. Form mistakes and server refusals show as toasts.
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ke51.selservice.utlis.MD5;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.utlis.ShopConfUtils;
import com.ke51.selservice.view.activity.HintActivity;
import com.ke51.selservice.view.activity.LoginActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;
import com.ke51.selservice.view.activity.ShoppingHshActivity;

import org.junit.Test;
import java.util.ArrayList;

public class LoginTest extends AppTestBase {

    @Test
    public void loginLoadsTheShopAndLeadsToShopping() {
        HintActivity hint = login();
        assertEquals("1001", ShopConfUtils.get().getShopId());
        // The password is stored as its MD5 hash under SP_SIGN, not as it was typed.
        assertEquals(MD5.md5("123456"), SPUtils.getString("SP_SIGN"));
        assertTrue(stub.requests.contains("/api/system/shopConfigList"));
        assertTrue(stub.requests.contains("/api/CashApi/getSetConfig"));
        assertTrue(stub.requests.contains("/FastApi/getSalePromotionList"));
        // The websocket is opened after login, so the test waits for it instead of checking at
        // once.
        waitFor(() -> stub.requests.contains("/websocket"));
        click(hint, R.id.tv_start);
        next(hint, ShoppingActivity.class);
    }

    @Test
    public void hshShopOpensTheHshScreen() {
        stub.set("shop_conf", "hsh_shop_enable", "Y");
        HintActivity hint = login();
        click(hint, R.id.tv_start);
        next(hint, ShoppingHshActivity.class);
    }

    @Test
    public void mistakesAreRefused() {
        // Empty fields are refused in the form: the shop id is checked first, then the staff
        // number and password together.
        LoginActivity login = fillLogin("", "001", "123456");
        click(login, R.id.bt_login);
        assertEquals("店铺id不能为空", lastToast());
        login = fillLogin("1001", "", "123456");
        click(login, R.id.bt_login);
        assertEquals("员工号和密码不能为空", lastToast());
        login = fillLogin("1001", "001", "wrong");
        click(login, R.id.bt_login);
        waitForToast("密码错误");
        // After the server refuses the password, the login button is enabled again so the user can
        // retry.
        assertTrue(login.findViewById(R.id.bt_login).isEnabled());
        // An empty shop list in the login reply is refused as no shop created.
        stub.set("login", "shoplist", new ArrayList<>());
        login = fillLogin("1001", "001", "123456");
        click(login, R.id.bt_login);
        waitForToast("尚未创建店铺");
    }
}
