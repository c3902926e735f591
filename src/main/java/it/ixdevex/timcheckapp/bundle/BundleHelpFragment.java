/*
 * Help screen for the data-plan setup. It fills the {0} placeholder in two of its text views with
 * bold resource strings. It also adds an always-visible menu item that asks the hosting
 * ImpostaPianoDatiActivity to swap in the settings fragment, while the up button finishes the
 * activity.
 */
package it.ixdevex.timcheckapp.bundle;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;

/**
 * Fragment che implementa la schermata d'aiuto per la visualizzazione e la gestione del piano dati.
 */
public class BundleHelpFragment extends Fragment {

    /**
     * Only firstText and fourthText get bold spans; secondText and thirdText keep the layout text
     * as inflated.
     */
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection dependencies
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout container into Fragment
        View layout = inflater.inflate(R.layout.content_imposta_pianodati_help, null);

        //Riferimenti alle textView
        firstText = (TextView) layout.findViewById(R.id.text1);
        secondText = (TextView) layout.findViewById(R.id.text2);
        thirdText = (TextView) layout.findViewById(R.id.text3);
        fourthText = (TextView) layout.findViewById(R.id.text4);

        // The cast requires the layout text to be a plain String rather than a styled
        // CharSequence; its {0} marker is replaced by the bold substring.
        Spannable firstTextSpan = buildBoldText( (String) firstText.getText(), getString(R.string.bundle_text1_sub0), null );
        firstText.setText(firstTextSpan, TextView.BufferType.SPANNABLE);



        Spannable fourthTextSpan = buildBoldText( (String) fourthText.getText(), getString(R.string.bundle_text4_sub0), null );
        fourthText.setText(fourthTextSpan, TextView.BufferType.SPANNABLE);

        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // android.R.id.home is the up button, and finishing the activity returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            // Finisci l'activity
            getActivity().finish();
            retValue = true;
        } else {
            retValue =  super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item switches to the settings fragment by casting the host, so this works only
        // inside ImpostaPianoDatiActivity; the guard skips the switch once the fragment is
        // detached or the activity is finishing.
        MenuItem item = menu.add(R.string.menuHelp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final FragmentActivity parentActivity = getActivity();
                        if ( isAdded() && parentActivity != null && !parentActivity.isFinishing() ) {
                            ((ImpostaPianoDatiActivity) parentActivity).showDataplanFragment();
                        }
                        return true;
                    }
                });
        item.setIcon(R.drawable.settings_icn);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    /**
     * Metodo per costruire il testo in grassetto.
     * @param text testo globale
     * @param arg1 testo sub 1
     * @param arg2 testo sub 2
     * @return Spannable
     */
    private Spannable buildBoldText( String text, String arg1, String arg2){

        // Example: text "Tap {0} now" with arg1 "Save" becomes "Tap Save now", with bold from
        // index 4 to 8.
        int index1 = 0, index2=0;
        Spannable boldSpannable;

        String filledText = text;

        int start1 = 0;
        int start2 = 0;


        if(arg1 != null){
            // Controllo sub 1
            index1 = filledText.indexOf("{0}");
            if(index1 >= 0) {
                // replace substitutes every occurrence, but only the position of the first one is
                // recorded and made bold.
                filledText = filledText.replace("{0}", arg1);
            }
            start1 = index1;
        }

        if(arg2 != null){
            // Controllo sub 2
            index2 = filledText.indexOf("{1}");
            if(index2 >= 0) {
                filledText = filledText.replace("{1}", arg2);
            }
            start2 = index2;
        }

        //costruisco spannable
        boldSpannable = new SpannableString(filledText);
        // The first span always uses arg1, so callers must pass a non-null arg1; both calls here
        // pass null for arg2, which skips the second marker.
        boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), start1, (arg1.length()+start1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if(arg2 != null){
            boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), start2, (arg2.length()+start2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return boldSpannable;
    }


}
