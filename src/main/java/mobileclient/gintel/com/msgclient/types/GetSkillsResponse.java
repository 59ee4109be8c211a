/*
 * Reply listing Skill items; getSkills stores a new empty ArrayList when the list is null, so it
 * never returns null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.queue.Skill;

public class GetSkillsResponse extends Response {

    protected List<Skill> skills;

    public List<Skill> getSkills() {
        if (skills == null) {
            skills = new ArrayList<Skill>();
        }
        return skills;
    }

    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }
}
