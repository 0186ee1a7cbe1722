/*
 * Keeps the signed-in user's name, email, id and referral code in a private SharedPreferences
 * file, along with a logged-in flag. createUserLoginSession writes all of them at once, and
 * getUserDetails reads them back. logoutUser wipes the file, signs out of Firebase and restarts at
 * the splash screen. checkLogin combines the local flag with Firebase's current user.
 */
package club.fenvotia.mathdogefaucet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;

public class UserSessionManager {

    SharedPreferences pref;

    /**
     * One editor is created in the constructor and reused by every write.
     */
    SharedPreferences.Editor editor;

    Context _context;

    int private_mode = Context.MODE_PRIVATE;
    private static final String prefer_name = "AndroidPref";

    private static final String is_user_login = "IsUserLoggedIn";

    public static final String key_name = "name";

    public static final String key_email = "email";
    public static final String key_id = "id";

    public static final String key_ref_code = "ref_code";



    private FirebaseAuth mAuth;


    public UserSessionManager(Context context) {
        this._context = context;
        pref= _context.getSharedPreferences(prefer_name, private_mode);
        editor = pref.edit();
    }



    public void  createUserLoginSession(String name, String email, String id, String ref_code)
    {

        editor.putBoolean(is_user_login, true);


        editor.putString(key_name, name);

        editor.putString(key_email, email);
        editor.putString(key_id, id);

        editor.putString(key_ref_code, ref_code);

        // commit() writes synchronously, so the values are stored before the caller moves on.
        editor.commit();
    }

    /**
     * Returns true only when neither the saved flag nor a Firebase user exists, so true here means
     * "not logged in".
     */
    public boolean checkLogin()
    {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (!this.isUserLoggedIn() && currentUser==null)
        {
            return true;
        }
            return false;
    }

    public HashMap<String, String> getUserDetails(){

        HashMap<String, String> user = new HashMap<String, String>();


        // Missing keys come back as null; before any login, every value in the map is null.
        user.put(key_name, pref.getString(key_name, null));

        user.put(key_email, pref.getString(key_email, null));

        user.put(key_id, pref.getString(key_id, null));

        user.put(key_ref_code, pref.getString(key_ref_code, null));



        return user;
    }


    public void logoutUser(){
        // clear() also drops the logged-in flag, so isUserLoggedIn returns false afterwards.
        editor.clear();
        editor.commit();

        FirebaseAuth.getInstance().signOut();

        Intent i = new Intent(_context, SplashScreen.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // setFlags replaces the flag added just above, leaving only FLAG_ACTIVITY_NEW_TASK, which
        // lets a non-activity context start the activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        _context.startActivity(i);

    }

    public boolean isUserLoggedIn(){
        // Defaults to false when no session has been saved.
        return pref.getBoolean(is_user_login, false);
    }





}
