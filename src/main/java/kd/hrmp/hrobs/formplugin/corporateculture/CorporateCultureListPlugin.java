/*
 * Sets the export file name for this list to a localized title with the export time appended, so
 * each export gets its own name.
 */
package kd.hrmp.hrobs.formplugin.corporateculture;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.list.plugin.AbstractListPlugin;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * @Description 企业文化标语列表插件
 */
public final class CorporateCultureListPlugin extends AbstractListPlugin {


    @Override
    public void beforeExportFile(BeforeExportFileEvent e) {
        super.beforeExportFile(e);
        // The pattern gives twelve digits, year through minute, which fill %s in the localized
        // name; two exports in the same minute therefore get the same file name.
        String currentTime= DateFormatUtils.format(new Date(),"yyyyMMddHHmm");
        e.setFileName(ResManager.loadKDString("引出列表_企业文化标语_%s","CorporateCultureListPlugin_0","hrmp-hrobs-formplugin", currentTime));
    }



}
