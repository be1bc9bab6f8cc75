/*
 * Shows an expandable FAQ screen with a toolbar whose up arrow acts as back. getFaqQuestions and
 * getAboutItems build two parallel lists of seven strings each, which onCreate hands to
 * AboutListAdapter. Each answer sits at the same index as the question it answers; for example,
 * index 5 pairs the version question with the version text. Adding or reordering an entry in one
 * list needs the matching change in the other.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.AboutListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseActivity {

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ExpandableListView expandableListView;

    /**
     * Returns a new list on each call. The texts are fixed Portuguese strings, apart from the
     * store link and the update date, which are built at call time.
     */
    public List<String> getAboutItems() {
        List<String> items = new ArrayList<>();
        items.add("📖 Ao utilizar este aplicativo você concorda com os termos de uso e política de privacidade disponíveis em:\n\nhttps://apps.example/home/privacy.html\n\nSe você não concorda com estes termos, desinstale o aplicativo.");
        items.add("🔒 Nenhum dado pessoal identificável como nome, foto, telefone ou número de documento é coletado pelo aplicativo, entretanto algumas informações anonimizadas do dispositivo ou da utilização do aplicativo podem ser coletadas como descrito nos termos de uso.\n\nEm respeito às normas de proteção de dados em vigência, nenhuma informação coletada por este aplicativo é capaz de indentificar ou ser associadas a um usuário pessoalmente.");
        items.add("🛎️ Lembre-se que este aplicativo serve apenas como referência, não tendo qualquer relação com as empresas responsáveis pelo transporte público, nem reponsabilidade pelo cumprimento dos horários ou mudanças nos mesmos, que podem ser feitas a qualquer momento e sem aviso prévio.\n\nPara informar o descumprimento de horários, formalizar reclamações e obter outras informações sobre o transporte público, consulte o site da Empresa Metropolitana de Transportes Urbanos de São Paulo - www.emtu.sp.gov.br -, ou ligue 0800 724 0555 gratuitamente.");
        // Built from getPackageName so that the store link points to this app's own listing,
        // whatever package id the build uses.
        String playStore = "https://play.google.com/store/apps/details?id=" + getPackageName();
        items.add("😀 Que ótimo! Se quiser, deixe sua avaliação no Google Play clicando aqui:\n\n "+playStore+"\n\nO aplicativo pretende apenas ajudar as milhares de pessoas que assim como você dependem do transporte público no dia-a-dia!\n\n");
        items.add("📢 Na página de horários você pode reportar problemas com as linhas e horários.\n\nClique sobre os três pontinhos no canto superior direito e escolha a opção \"Reportar Problema\" ou entre em contato conosco por email.");
        // The version text is a fixed literal rather than a value read from the package, so it
        // must be updated by hand. The date comes from a fixed millisecond timestamp, formatted as
        // day, full month name and year in the device locale.
        items.add(String.format("📱 Versão: %s\n\nAtualizado em: %s","2.1.10", new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).format(new Date(1601587084402L)) ) + "\n\nSempre atualize o aplicativo para versão mais recente para obter melhorias e correções.");
        items.add("📧 Se tiver dúvidas ou sugestões entre em contato conosco através do email contato@apps.example");
        return items;
    }

    public List<String> getFaqQuestions() {
        List<String> questions = new ArrayList<>();
        questions.add("Quais são os termos de uso e a política de privacidade deste aplicativo?");
        questions.add("Este aplicativo coleta algum tipo de dado pessoal meu?");
        questions.add("Os ônibus não cumprem o horário programado, o que posso fazer?");
        questions.add("Estou gostando do aplicativo, como posso ajudar?");
        questions.add("Encontrei um problema, um horário errado ou uma linha faltando, o que devo fazer?");
        questions.add("Qual a versão deste aplicativo?");
        questions.add("Como posso entrar em contato?");
        return questions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        coordinatorLayout = findViewById(R.id.about_coordinatorLayout);

        toolbar = findViewById(R.id.about_toolbar);
        // Toolbar: apply over Actionbar
        this.setSupportActionBar(toolbar);
        // Toolbar: enable support Actionbar to use toolbar features such as back button
        androidx.appcompat.app.ActionBar actionbar = this.getSupportActionBar();
        // setSupportActionBar runs first, so getSupportActionBar returns the toolbar-backed bar.
        // The null check skips the up arrow if no bar is available.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }

        // adapter
        expandableListView = findViewById(R.id.about_list);
        expandableListView.setAdapter(new AboutListAdapter(this, getFaqQuestions(), getAboutItems()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate. It is treated as back, so it
        // returns to whichever screen opened this one, and returning true marks the click as
        // handled.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
