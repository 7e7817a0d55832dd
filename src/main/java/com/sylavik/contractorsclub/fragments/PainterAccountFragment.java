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

/**
 * The painter's account tab: log out and open the password reset screen.
 */
public class PainterAccountFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.initInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_painter_account, container, false);

        Button logout = (Button) v.findViewById(R.id.btn_logout_painter);
        Button reset = (Button) v.findViewById(R.id.btn_reset_painter);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.clear();
                editor.apply();
                PreferenceManager.getInstance().setUserToken("");
                PreferenceManager.getInstance().setUserId("");

                Intent intent = new Intent(getActivity(), LoginSignup.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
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
