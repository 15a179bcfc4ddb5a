/*
 * Plain serializable bean for an order record, with accessors that read or write one field
 * directly and do no checking or conversion. Nothing here fills it; callers set the fields they
 * have and the rest keep Java defaults: null for strings and dates, 0 for numbers, false for
 * booleans.
 */
package com.jalvador.kadokawa.pojo;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable{

	/**
	 * A fixed id keeps stored serialized orders readable across builds, but renaming a field or
	 * changing its type still breaks reading them back.
	 */
	private static final long serialVersionUID = 8048429811615354810L;
	/**
	 * The order id is a long here, while OperResult keeps it as a String, so moving between the
	 * two needs Long.parseLong, which throws on non-numeric text.
	 */
	private long order_id;
	private long member_id;
	private String confirm;
	/**
	 * status is free text, while the pay, print and ship statuses below are ints whose unset value
	 * is 0 rather than null.
	 */
	private String status;
	private int pay_status;
	private int print_status;
	private  int ship_status;
	private  String user_status;
	/**
	 * Boolean fields default to false, so an order never given a value reads the same as one
	 * explicitly set to false.
	 */
	private boolean is_delivery;
	/**
	 * Amounts are binary doubles, so sums can drift: 0.1 + 0.2 gives 0.30000000000000004, and
	 * totals built from these fields may need rounding before display or comparison.
	 */
	private  double advance;
	private  double cost_item;
	private  boolean is_tax;
	private  double cost_tax;
	private  String tax_company;
	private  double cost_freight;
	private  boolean is_protect;
	private  double cost_protect;
	private  double cost_payment;
	private  String currency;
	/**
	 * cur_rate starts at 0.0, so anything multiplied by it before a rate is set comes out as zero.
	 */
	private  double cur_rate;
	private  double score_u;
	private  double score_g;
	private double weight;
	private long shipping_id;
	private String shipping;
	private String shipping_area;
	/**
	 * payment is a long, while shipping and shipping_area are strings, so they are set separately
	 * from shipping_id.
	 */
	private long payment;
	private String ip;
	private String ship_name;
	private String ship_area;
	private String ship_addr;
	private String ship_zip;
	private String ship_tel;
	private String ship_email;
	private String ship_mobile;
	private String ship_time;
	private String day;
	private String time;
	private String specal_day;
	/**
	 * Dates are kept as mutable java.util.Date objects, and the setters store the caller's
	 * instance itself.
	 */
	private  Date createtime;
	private  Date acttime;
	private  double discount;
	private double  pmt_amount;
	private  String use_pmt ;
	private String mark_text;
	private  String mark_type;
	private  boolean markstar;
	private  double total_amount;
	private  double final_amount;
	private  double payed;
	private  String memo;
	private  Date last_change_time;
	private  boolean disabled;
	private boolean use_registerinfo;
	/**
	 * itemnum is an int, separate from any item data, and stays 0 unless set.
	 */
	private int itemnum;
	private String tostr;
	private String  refer_id;
	private  String refer_url;
	public long getOrder_id() {
		return order_id;
	}
	public void setOrder_id(long orderId) {
		this.order_id = orderId;
	}
	public long getMember_id() {
		return member_id;
	}
	public void setMember_id(long memberId) {
		this.member_id = memberId;
	}
	public String getConfirm() {
		return confirm;
	}
	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getPay_status() {
		return pay_status;
	}
	public void setPay_status(int payStatus) {
		this.pay_status = payStatus;
	}
	public int getShip_status() {
		return ship_status;
	}
	public void setShip_status(int shipStatus) {
		this.ship_status = shipStatus;
	}
	public String getUser_status() {
		return user_status;
	}
	public void setUser_status(String userStatus) {
		this.user_status = userStatus;
	}
	/**
	 * The "is" prefix is added to field names that already start with "is", which gives getter
	 * names such as isIs_delivery.
	 */
	public boolean isIs_delivery() {
		return is_delivery;
	}
	public void setIs_delivery(boolean isDelivery) {
		this.is_delivery = isDelivery;
	}
	public long getShipping_id() {
		return shipping_id;
	}
	public void setShipping_id(long shippingId) {
		this.shipping_id = shippingId;
	}
	public String getShipping() {
		return shipping;
	}
	public void setShipping(String shipping) {
		this.shipping = shipping;
	}
	public String getShipping_area() {
		return shipping_area;
	}
	public void setShipping_area(String shippingArea) {
		this.shipping_area = shippingArea;
	}
	public long getPayment() {
		return payment;
	}
	public void setPayment(long payment) {
		this.payment = payment;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public String getTostr() {
		return tostr;
	}
	public void setTostr(String tostr) {
		this.tostr = tostr;
	}
	public int getItemnum() {
		return itemnum;
	}
	public void setItemnum(int itemnum) {
		this.itemnum = itemnum;
	}
	/**
	 * Returns the stored Date itself, so changing it through the result also changes this order.
	 */
	public Date getActtime() {
		return acttime;
	}
	/**
	 * Keeps the passed Date reference, so later changes the caller makes to that object show up
	 * here.
	 */
	public void setActtime(Date acttime) {
		this.acttime = acttime;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getRefer_id() {
		return refer_id;
	}
	public void setRefer_id(String referId) {
		this.refer_id = referId;
	}
	public String getRefer_url() {
		return refer_url;
	}
	public void setRefer_url(String referUrl) {
		this.refer_url = referUrl;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getShip_name() {
		return ship_name;
	}
	public void setShip_name(String shipName) {
		this.ship_name = shipName;
	}
	public String getShip_area() {
		return ship_area;
	}
	public void setShip_area(String shipArea) {
		this.ship_area = shipArea;
	}
	public String getShip_addr() {
		return ship_addr;
	}
	public void setShip_addr(String shipAddr) {
		this.ship_addr = shipAddr;
	}
	public String getShip_zip() {
		return ship_zip;
	}
	public void setShip_zip(String shipZip) {
		this.ship_zip = shipZip;
	}
	public String getShip_tel() {
		return ship_tel;
	}
	public void setShip_tel(String shipTel) {
		this.ship_tel = shipTel;
	}
	public String getShip_email() {
		return ship_email;
	}
	public void setShip_email(String shipEmail) {
		this.ship_email = shipEmail;
	}
	public String getShip_time() {
		return ship_time;
	}
	public void setShip_time(String shipTime) {
		this.ship_time = shipTime;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getSpecal_day() {
		return specal_day;
	}
	public void setSpecal_day(String specalDay) {
		this.specal_day = specalDay;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getShip_mobile() {
		return ship_mobile;
	}
	public void setShip_mobile(String shipMobile) {
		this.ship_mobile = shipMobile;
	}
	public double getCost_item() {
		return cost_item;
	}
	public void setCost_item(double costItem) {
		this.cost_item = costItem;
	}
	/**
	 * Holds only the flag; cost_tax is a separate field and is not zeroed or checked against it.
	 */
	public boolean isIs_tax() {
		return is_tax;
	}
	public void setIs_tax(boolean isTax) {
		this.is_tax = isTax;
	}
	public double getCost_tax() {
		return cost_tax;
	}
	public void setCost_tax(double costTax) {
		this.cost_tax = costTax;
	}
	public String getTax_company() {
		return tax_company;
	}
	public void setTax_company(String taxCompany) {
		this.tax_company = taxCompany;
	}
	public double getCost_freight() {
		return cost_freight;
	}
	public void setCost_freight(double costFreight) {
		this.cost_freight = costFreight;
	}
	public boolean isIs_protect() {
		return is_protect;
	}
	public void setIs_protect(boolean isProtect) {
		this.is_protect = isProtect;
	}
	public double getCost_protect() {
		return cost_protect;
	}
	public void setCost_protect(double costProtect) {
		this.cost_protect = costProtect;
	}
	public double getCost_payment() {
		return cost_payment;
	}
	public void setCost_payment(double costPayment) {
		this.cost_payment = costPayment;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public double getCur_rate() {
		return cur_rate;
	}
	public void setCur_rate(double curRate) {
		this.cur_rate = curRate;
	}
	public double getScore_u() {
		return score_u;
	}
	public void setScore_u(double scoreU) {
		this.score_u = scoreU;
	}
	public double getScore_g() {
		return score_g;
	}
	public void setScore_g(double scoreG) {
		this.score_g = scoreG;
	}
	public double getAdvance() {
		return advance;
	}
	public void setAdvance(double advance) {
		this.advance = advance;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public String getUse_pmt() {
		return use_pmt;
	}
	public void setUse_pmt(String usePmt) {
		this.use_pmt = usePmt;
	}
	/**
	 * total_amount, final_amount, pmt_amount and payed are set independently; none of them is
	 * computed from the others.
	 */
	public double getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(double totalAmount) {
		this.total_amount = totalAmount;
	}
	public double getFinal_amount() {
		return final_amount;
	}
	public void setFinal_amount(double finalAmount) {
		this.final_amount = finalAmount;
	}
	public double getPmt_amount() {
		return pmt_amount;
	}
	public void setPmt_amount(double pmtAmount) {
		this.pmt_amount = pmtAmount;
	}
	public double getPayed() {
		return payed;
	}
	public void setPayed(double payed) {
		this.payed = payed;
	}
	public boolean isMarkstar() {
		return markstar;
	}
	public void setMarkstar(boolean markstar) {
		this.markstar = markstar;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getPrint_status() {
		return print_status;
	}
	public void setPrint_status(int printStatus) {
		this.print_status = printStatus;
	}
	public String getMark_text() {
		return mark_text;
	}
	public void setMark_text(String markText) {
		this.mark_text = markText;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	/**
	 * Like the other dates, the returned object is shared with this order, not a copy.
	 */
	public Date getLast_change_time() {
		return last_change_time;
	}
	/**
	 * Stores the reference as given; passing null clears the time.
	 */
	public void setLast_change_time(Date lastChangeTime) {
		this.last_change_time = lastChangeTime;
	}
	public boolean isUse_registerinfo() {
		return use_registerinfo;
	}
	public void setUse_registerinfo(boolean useRegisterinfo) {
		this.use_registerinfo = useRegisterinfo;
	}
	public String getMark_type() {
		return mark_type;
	}
	/**
	 * Takes any string, null included, because there is no list of allowed mark types.
	 */
	public void setMark_type(String markType) {
		this.mark_type = markType;
	}
	
	
	
	
	
	
	
	
}
