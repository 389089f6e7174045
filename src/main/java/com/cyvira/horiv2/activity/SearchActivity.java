/*
 * Shows a keyword field and a submit button. On submit with a non-empty keyword, it opens
 * SearchResultActivity with that keyword as its "item_id" extra.
 */
package com.cyvira.horiv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;

import java.io.Serializable;

import mehdi.sakout.fancybuttons.FancyButton;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener{
    private final static String TAG="SearchActivity";
    /**
     * Declared but not used in this class. The intent below uses the literal "item_id", which is
     * the same text.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private EditText mSearchEditText;
    private FancyButton mSubmitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.activity_search));

        if(Strings.D){Log.e(TAG, "onCreate");}

        mSearchEditText=(EditText) findViewById(R.id.activity_search_text);
        mSubmitButton=(FancyButton) findViewById(R.id.activity_search_submit);
        mSubmitButton.setOnClickListener(this);

        }


    /**
     * Only logs. No state needs releasing here.
     */
    public void onDestroy(){
        if(Strings.D){Log.e(TAG, "onDestroy");}
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_search_submit:
                if(Strings.D){Log.e(TAG, "onClick:activity_search_submit");}
                // An empty field yields "", which fails the length test below, so the click does
                // nothing.
                String keyword=mSearchEditText.getText().toString();
                if(keyword!=null&&keyword.length()>0){
                    Intent intent = new Intent(this, SearchResultActivity.class);
                    // The cast selects putExtra's Serializable overload instead of the String one.
                    intent.putExtra("item_id", (Serializable) keyword);
                    startActivity(intent);
                }
                break;
            default:
                if(Strings.D){Log.e(TAG, "onClick:default");}
                break;
        }
    }

}
