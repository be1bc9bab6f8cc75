/*
 * Feeds an ExpandableListView from two parallel lists held by reference. Group view i shows
 * questions.get(i), and the single child view of group i shows answers.get(i). A view is inflated
 * only when the list offers no convertView; otherwise it is reused and only its text is reset.
 * Children can't be selected, so tapping an answer does nothing.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;

import java.util.List;

/**
 * Questions and answers of the About screen. Question i is group i, and answer i is its only
 * child, so both lists must hold the same number of entries.
 */
public class AboutListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> questions;
    private List<String> answers;

    public AboutListAdapter(Context context, List<String> questions, List<String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group, including one whose answer is empty, has exactly one child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; with one child per group it is always 0.
        return answers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view already has the group layout, so only its text needs setting.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.about_list_group, parent, false);
        TextView question = convertView.findViewById(R.id.about_question);
        question.setText(questions.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same reuse as for groups; the answer is looked up by group position.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.about_list_child, parent, false);
        TextView answer = convertView.findViewById(R.id.about_answer);
        answer.setText(answers.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
