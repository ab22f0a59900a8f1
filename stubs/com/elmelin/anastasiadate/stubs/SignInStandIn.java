package com.elmelin.anastasiadate.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Facebook SDK's login screen and Google Sign-In's account picker (neither can
 * be had here), and for the providers' token check that the API server makes. The screen answers
 * "cancelled" unless a test's own call has signed an account in.
 */
public class SignInStandIn extends Activity {
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    private static final String EXTRA_PROVIDER = "provider";
    private static final String EXTRA_TOKEN = "token";

    private static final Map<String, Account> _signedIn = new ConcurrentHashMap<>();
    private static final Map<String, Account> _tokens = new ConcurrentHashMap<>();

    /** A provider's account and the token the provider hands the app for it. */
    public static final class Account {
        public final String provider;
        public final String id = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString();
        public final String email;
        public final String name;

        Account(String provider, String email, String name) {
            this.provider = provider;
            this.email = email;
            this.name = name;
        }
    }

    /** Signs an account in with the provider; the e-mail may be null (a profile without one). */
    public static Account signIn(String provider, String email, String name) {
        final Account account = new Account(provider, email, name);
        _signedIn.put(provider, account);
        _tokens.put(account.token, account);
        return account;
    }

    public static void signOut(String provider) {
        _signedIn.remove(provider);
    }

    public static Intent intent(Context context, String provider) {
        return new Intent(context, SignInStandIn.class).putExtra(EXTRA_PROVIDER, provider);
    }

    /** The account the screen answered with, or null when the sign-in was cancelled. */
    public static Account result(int resultCode, Intent data) {
        final String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        return resultCode == RESULT_OK && token != null ? _tokens.get(token) : null;
    }

    /** The provider's check of a token: its account, or null for a token it did not issue. */
    public static Account verify(String provider, String token) {
        final Account account = token == null ? null : _tokens.get(token);
        return account != null && account.provider.equals(provider) ? account : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = _signedIn.get(getIntent().getStringExtra(EXTRA_PROVIDER));
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, account.token));
        }
        finish();
    }
}
