/*
 * Fills the details layout with label and value items taken from the controller's member profile.
 * The items are laid out by a GridControl built over this view with the argument 2. Fifteen items
 * are added in sequence. Character, interests and type of man each come after goToNextRow and are
 * added with MATCH_PARENT width. Most values are turned to text with String.valueOf. The children
 * entry is built by childrenInfo, which joins each child's gender and birth year.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import android.content.Context;
import android.widget.LinearLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Child;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.widget.GridControl;
import com.welrotec.mdtlib.views.BasicView;

import java.util.List;

public class ProfileDetailsView extends BasicView<ProfileDetailsViewControllerInterface> {

    protected ProfileDetailsView(ProfileDetailsViewControllerInterface controller) {
        super(controller, R.layout.view_profile_details_interview);
    }

    /**
     * memberProfile() must return a profile here, because every item dereferences it. Each call
     * builds a new GridControl over view().
     */
    public void update() {

        GridControl grid = new GridControl(controller().activity(), view(), 2);
        MemberProfile profile = controller().memberProfile();
        Context context = controller().activity();

        // Each item pairs a localized label with the profile value, and getItem() gives the view
        // that is added to the grid.
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_age), String.valueOf(profile.age()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_birth_date), String.valueOf(profile.birthDate()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_height), String.valueOf(profile.height()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_weight), String.valueOf(profile.weight()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_eye_color), String.valueOf(profile.eyeColor()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_hair_color), String.valueOf(profile.hairColor()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_occupation), String.valueOf(profile.occupation()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_education), String.valueOf(profile.education()))).getItem());

        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_marital_status), String.valueOf(profile.maritalStatus()))).getItem());
        // Children are the only value not passed through String.valueOf. childrenInfo turns the
        // list into one line of text.
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_children), childrenInfo(profile.children()))).getItem());

        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_drinking), String.valueOf(profile.drinking()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_smoking), String.valueOf(profile.smoking()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_other_language), String.valueOf(profile.otherLanguages()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_residence), String.valueOf(profile.location()))).getItem());
        grid.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_english_skills), String.valueOf(profile.englishSkills()))).getItem());

        // goToNextRow comes before each of the last three items, so each starts after the items
        // before it instead of joining the shared flow.
        grid.goToNextRow();
        grid.addItem((new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_character), String.valueOf(profile.character()))).getItem()),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        grid.goToNextRow();
        grid.addItem((new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_interests), String.valueOf(profile.interests()))).getItem()),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        grid.goToNextRow();
        grid.addItem((new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_type_of_man), String.valueOf(profile.typeOfMan()))).getItem()),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Returns the localized "no" string for an empty list, and otherwise a comma-joined
     * description of the children. For example, a girl born in 2005, a child with no data and a
     * boy with no year give "girl 2005, boy". If every child lacks both gender and year, the
     * result is an empty string, not the "no" text.
     */
    public String childrenInfo(List<Child> children) {
        StringBuilder childInfoBuilder = new StringBuilder();

        if(children.size() > 0) {
            for(int i = 0; i < children.size(); i++) {

                Child child = children.get(i);
                // The separator goes in only before a child with a gender or year, so a child
                // with neither adds nothing.
                if(childInfoBuilder.length() > 0 && (child.gender() != null || child.birthYear() != null)) childInfoBuilder.append(", ");

                // A child with both fields shows gender, a space, then year. A child with one
                // field shows just that field.
                if(child.gender() != null && child.birthYear() != null) {
                    childInfoBuilder.append(child.gender());
                    childInfoBuilder.append(" ");
                    childInfoBuilder.append(child.birthYear());
                } else if (child.gender() != null) childInfoBuilder.append(child.gender());
                else if (child.birthYear() != null) childInfoBuilder.append(child.birthYear());
            }

        } else {
            // This is the only case that adds fixed text, and it applies only when the list has no
            // entries.
            childInfoBuilder.append(controller().activity().getString(R.string.profile_details_children_no));
        }

        return  childInfoBuilder.toString();
    }
}
