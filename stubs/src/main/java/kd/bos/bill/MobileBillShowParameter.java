// Stand-in for the platform: the show parameter of a mobile bill.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
