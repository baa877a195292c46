/*
 * The data provider of the message centre's list of the finished applications of the user: it reads
 * the page of rows under the filters and order the list plug-in set, as the platform's provider
 * does.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.provider;

import kd.bos.mvc.list.ListDataProvider;

public class WorkflowAppliedListDataProvider extends ListDataProvider {
}
