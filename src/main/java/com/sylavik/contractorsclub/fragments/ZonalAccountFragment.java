/*
 * Shows the zonal user's account screen with two actions: logging out and opening the password
 * reset screen. Logging out wipes the "userDetails" preferences and blanks the token and user id
 * held by PreferenceManager. It then starts LoginSignup in a fresh task and finishes the host
 * activity, so Back cannot return to the signed-in screens.
 */
package com.sylavik.contractorsclub.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.LoginSignup;
import com.sylavik.contractorsclub.activities.ResetPassword;
import com.sylavik.contractorsclub.common.PreferenceManager;

public class ZonalAccountFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceManager is set up here, before any click can reach getInstance() in the logout
        // handler below.
        PreferenceManager.initInstance(getContext());
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_zonal_account, container, false);
        
        Button logout = v.findViewById(R.id.btn_logout_zonal);
        Button reset = v.findViewById(R.id.btn_reset_zonal);


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedpreferences = (getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE));
                
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // clear() followed by apply() removes every key in "userDetails", including the
                // token and id the list fragments read; apply writes to disk asynchronously.
                editor.clear();
                editor.apply();
                PreferenceManager.getInstance().setUserToken("");
                PreferenceManager.getInstance().setUserId("");
                
                Intent intent = new Intent(getActivity(), LoginSignup.class);
                // NEW_TASK combined with CLEAR_TASK discards the existing activity stack before
                // LoginSignup starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The current activity is finished as well, so nothing signed-in is left running
                // behind the login screen.
                getActivity().finish();
                
            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ResetPassword.class);
                startActivity(intent);
                
            }
        });
        
        
        return v;
    }


}
