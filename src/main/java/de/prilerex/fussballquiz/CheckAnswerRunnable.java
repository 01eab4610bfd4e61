package de.prilerex.fussballquiz;

import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Performs the same answer check as actionCheck on views handed in by the activity, so run() must
 * execute on the UI thread. It leaves the activity's isLogoGeloest field untouched and sends no
 * analytics events.
 */
class CheckAnswerRunnable implements Runnable {
    final LogoAufgabeActivity activity;
    final EditText etMarkenname;
    final ImageView ivDaumen;
    final InputMethodManager imm;
    final LinearLayout llGeloest;
    final ImageView ivWiki;
    final LinearLayout llHints;
    final Button bCheck;

    CheckAnswerRunnable(LogoAufgabeActivity activity, EditText etMarkenname, ImageView ivDaumen,
                        InputMethodManager imm, LinearLayout llGeloest, ImageView ivWiki,
                        LinearLayout llHints, Button bCheck) {
        this.activity = activity;
        this.etMarkenname = etMarkenname;
        this.ivDaumen = ivDaumen;
        this.imm = imm;
        this.llGeloest = llGeloest;
        this.ivWiki = ivWiki;
        this.llHints = llHints;
        this.bCheck = bCheck;
    }

    @Override
    public void run() {
        String input = etMarkenname.getText().toString()
                .toLowerCase().trim();

        if (input.length() > 0) {

            // Eingabe speichern:
            activity.saveLastInput(input);

            // Wenn die Eingabe korrekt ist, abspeichern, ansonsten
            // Fehler an den User schicken:
            if (!activity.inArray(input, activity.getLoesungen())) {

                // Falsche Eingabe:
                UebersichtLevel.bildStatus = -1;

                // Wenn der String teilweise enthalten ist, ist das
                // ebenfalls kritikwürdig:
                boolean nahDran = false;

                // Wenn die Eingabe nicht enthalten ist:
                // Levenshtein-Distanz < 3 => OK-Mit-Fehler
                for (int i = 0; i < activity.getLoesungen().length; i++)
                    if (activity.getLevenshteinDistance(activity.getLoesungen()[i].toLowerCase()
                            .trim(), input) < 3)

                    {
                        // Eingabe ist nah dran:
                        nahDran = true;
                        break;
                    }

                // Wenn der String teilweise enthalten ist, ist das
                // ebenfalls kritikwürdig:
                if (!nahDran
                        && (input.length() < 4 || !activity.getMarkenname()
                        .toLowerCase().contains(input))) {
                    ivDaumen.setImageResource(R.drawable.swarm_games40);
                    activity.dekrementScore(5, input);

                } else {
                    // 2 Punkte abziehen:
                    ivDaumen.setImageResource(R.drawable.swarm_home);
                    activity.dekrementScore(2, input);
                }

            } else {
                // Tastatur schließen:
                imm.hideSoftInputFromWindow(etMarkenname.getWindowToken(),
                        0);

                // Bild geknackt:
                UebersichtLevel.bildStatus = 1;
                // Stars are awarded from the logo score at this point, since a correct answer
                // deducts nothing.
                activity.setGeloestFlag(input);

                // Zeige Bild als gelöst an:
                llGeloest.setVisibility(View.VISIBLE);

                // Wikipedia:
                if (activity.wikiurl.length() > 0)
                    ivWiki.setVisibility(View.VISIBLE);

                // Webseite:
                if (activity.getWebseite().length() > 0)
                    ;

                // Verstecke Button, TextView.EditText deaktivieren,
                // Text setzen, Tipps verstecken:
                llHints.setVisibility(View.GONE);
                // Unlike actionCheck, this hides the hint panel and tip 1 entirely instead of only
                // disabling them.
                bCheck.setVisibility(View.GONE);
                activity.bTip1.setVisibility(View.GONE);
                etMarkenname.setText(activity.getMarkenname());
                etMarkenname.setEnabled(false);

                // Tipps deaktivieren:
                activity.getBTip1().setEnabled(false);
                activity.bTip2.setEnabled(false);

                // Finale Daumen-Anzeige setzen:
                ivDaumen.setImageResource(R.drawable.swarm_head);

                // Anzeigen, wie man sich geschlagen hat:
                activity.showScoreInfos(llGeloest);

                // Auf Level enden?
                Cursor c5 = activity.db
                        .rawQuery(
                                "SELECT COUNT(id) FROM marken WHERE isGeloest = 1 AND level = "
                                        + activity.getLevel(), null);
                c5.moveToNext();
                int anzGeloest = c5.getInt(0);
                c5.close();
                // Only the solve that reaches exactly 10 solved logos in the level shows the
                // toast.
                if (anzGeloest == 10)
                    // Toast anzeigen, dass das Level geschafft wurde:
                    activity.makeToast(activity.getString(R.string.nextLevel));

            }
        } else {

            // Empty input changes only the image. Nothing is stored or scored.
            ivDaumen.setImageResource(R.drawable.startkachel_fq_dark);

        }
    }
}
