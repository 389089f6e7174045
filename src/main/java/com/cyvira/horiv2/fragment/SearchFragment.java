/*
 * Presents a search box whose submit button opens SearchResultActivity with the typed keyword, and
 * it also sets the action bar title for the search screen.
 */
package com.cyvira.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.activity.SearchResultActivity;

import java.io.Serializable;

import mehdi.sakout.fancybuttons.FancyButton;

public class SearchFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SearchFragment";

    private EditText mSearchEditText;
    private FancyButton mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_search));

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_search, container, false);

        mSearchEditText = (EditText) rootView.findViewById(R.id.activity_search_text);
        mSubmitButton = (FancyButton) rootView.findViewById(R.id.activity_search_submit);
        mSubmitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_submit:
                if (Strings.D) Log.e(TAG, "onClick:activity_search_submit");

                String keyword = mSearchEditText.getText().toString();
                // Empty input does nothing. Text is not trimmed, so a keyword made only of spaces
                // is still sent.
                if (keyword != null && keyword.length() > 0) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    // Uses the same "item_id" key as ProductListFragment.ARG_ITEM_ID. The cast
                    // selects the Serializable overload of putExtra.
                    intent.putExtra("item_id", (Serializable) keyword);
                    startActivity(intent);
                }
                break;
            default:
                // Only the submit button is wired to this listener, so this branch only logs.
                if (Strings.D) Log.e(TAG, "onClick:default");
        }
    }

}
