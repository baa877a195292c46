/*
 * Checks that the app config list fills each hrobs_appconfig row with its terminal text, business
 * app and cloud, on the data PortalData loads.
 */
package kd.hrmp.hrobs.formplugin.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Host;
import kd.hrmp.hrobs.formplugin.portal.PortalData;

class AppConfigListProviderTest {

    @Test
    void appConfigRowsGainTerminalsBizAppAndCloud() {
        PortalData.load();
        List<String> rows = Host.openList("hrobs_appconfig").rows().stream()
                .map(row -> row.get("id") + " " + row.get("allterminal") + " " + row.get("bizapp") + " " + row.get("bizcloud"))
                .collect(Collectors.toList());
        // Rows with no linked app show null for app and cloud, and row 44 has no terminal, so its
        // empty text leaves two spaces.
        assertEquals(List.of("41 PC端，移动端 Leave HR Cloud", "42 PC端 Leave HR Cloud", "43 PC端，移动端 null null", "44  null null",
                "45 移动端 Salary HR Cloud", "46 移动端 Salary HR Cloud"), rows);
    }
}
