package kd.hrmp.hrobs.formplugin.team;

import java.nio.file.Path;

import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** My team's seed data (src/test/resources/team.json): user 100 sees all orgs, user 200 Sales East (4) and R&D East (5) and may query team members, in app hraia. */
final class TeamData {

    private TeamData() {
    }

    static void load(long userId) {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/team.json"));
        Host.login(userId, "user" + userId);
    }
}
