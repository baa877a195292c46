// Stand-in for the platform: a request for a card data set's configuration; the callers set nothing on it.
package kd.hr.hbp.common.workbench.engine.carddataset.model;

public class CardDataSetReq {
}
