/*
 * Drives a send-blessing dialog: when it opens, it unpacks a Base64 parameter that carries a care
 * type and a list of warned persons. It picks the first enabled blessing template for that type,
 * shows up to three of its images and its first text, and fills one entry row per person with
 * dates, a forecast send date and a business email. The image selection lives in three model
 * fields: the selected image id and the begin and end indexes of the visible page of template
 * images. The click, radio, paging and send handlers all read and update these fields. Sending
 * first checks content and emails, possibly asking for confirmation, then builds one to-send
 * record per person with an email and passes them to an asynchronous sender before closing and
 * returning true to the parent.
 */
package kd.hrmp.hrobs.formplugin.carebless;

import com.google.common.collect.Lists;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Image;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareBlessSendStatusEnum;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareEarlyWarnRelEnum;
import kd.hrmp.hrobs.business.workbench.hr.carebless.BlessTplBusiness;
import kd.hrmp.hrobs.business.workbench.hr.carebless.CareBlessBusiness;
import kd.hrmp.hrobs.business.workbench.hr.carebless.CareBlessSendBusiness;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 发送祝福-表单插件
 */
public final class SendBlessFormPlugin extends AbstractFormPlugin {

    private static final String SEND_BLESS = "sendbless";
    private static final String REFRESH = "refresh";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    /**
     * Callback id given to both missing-email confirmations; confirmCallBack sends only when the
     * closed box carries this id and the answer is Yes.
     */
    private static final String CONFIRM_CALL_BACK = "confirm_call_back";

    /**
     * Slot i of the three visible image slots has a frame, a small image and a large image key,
     * all ending in i; the handlers also build these keys by string concatenation, so a renamed
     * control must be changed in both places.
     */
    private static final List<String> FLEXAP_IMAGE_KEYS = Arrays.asList("fleximageap0", "fleximageap1", "fleximageap2");
    private static final List<String> LARGE_IMAGE_KEYS = Arrays.asList("imageap0large", "imageap1large", "imageap2large");
    private static final List<String> IMAGE_KEYS = Arrays.asList("imageap0", "imageap1", "imageap2");
    /**
     * Used only by dealDateProp to turn dates into the forecast send date, description and year
     * count.
     */
    private final CareBlessBusiness careBlessBusiness = new CareBlessBusiness();

    private static final Log LOG = LogFactory.getLog(SendBlessFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both small and large images get listeners, though click acts only on the small ones.
        this.addClickListeners("imageap0", "imageap1", "imageap2",
                "imageap0large", "imageap1large", "imageap2large");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The caller passes its data as one Base64 string; nothing is filled when it is absent or
        // empty.
        String customParamBase64 = formShowParameter.getCustomParam("HROBS_CUSTOM_PARAM");
        if (StringUtils.isNotEmpty(customParamBase64)) {
            Map<String, Object> customParam = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(customParamBase64);
            String careTypeIdStr = (String) customParam.get("careTypeId");
            // A missing or non-numeric care type id becomes 0, and that 0 then flows into the
            // template lookup and the person filter.
            long careTypeId = NumberUtils.isCreatable(careTypeIdStr) ? Long.parseLong(careTypeIdStr) : 0;
            //祝福模板
            initImageAndBlessText(careTypeId);
            // 筛选人员

            List<EarlyWarningResBo> personInfoList = (List<EarlyWarningResBo>) customParam.get("personInfos");
            // Starts empty so the id filter below still gets a list when no persons were passed.
            List<Long> personList = new ArrayList<>(0);
            if (CollectionUtils.isNotEmpty(personInfoList)) {
                personList = personInfoList.stream().map(EarlyWarningResBo::getPersonId).collect(Collectors.toList());
            }

            // The query returns only persons who pass the care type's common filters and are in
            // the passed id list; a passed person who fails the filter is absent from the map but
            // still gets an entry row below, only without dates.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrobs_carepersonquery");
            String props = "headsculpture, name, hrpi_empposorgrel.adminorg.name, hrpi_empposorgrel.position.name, description, hrpi_empentrel.startdate, birthday, empnumber, id, hrpi_empposorgrel.id, hrpi_empentrel.id";
            QFilter commonFilter = CareBlessBusiness.personCommonFilters(careTypeId);
            QFilter idFilter = new QFilter("id", "in", personList);
            DynamicObject[] personInfos = serviceHelper.queryOriginalArray(props, new QFilter[]{commonFilter, idFilter});
            // Keyed by person id; if one person comes back more than once, the first row wins.
            Map<Long, DynamicObject> personInfoMap = Arrays.stream(personInfos).collect(Collectors.toMap(info -> info.getLong("id") , dy -> dy, (dy1, dy2) -> dy1));


            if (CollectionUtils.isNotEmpty(personInfoList)) {
                IImage image = (IImage) getView().getControl("bgap");
                String anniversaryBg = "/kingdee/hr/workbench/images/anniversary.png";
                String birthdayBg = "/kingdee/hr/workbench/images/birth.png";
                // The birthday care type gets the birthday background; every other type gets the
                // anniversary one.
                if (CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId) {
                    image.setUrl(birthdayBg);
                } else {
                    image.setUrl(anniversaryBg);
                }
                // The empty default row is cleared first, so the batch creates exactly one row per
                // passed person and row i matches personInfoList element i.
                getModel().clearNoDataRow();
                getModel().batchCreateNewEntryRow("entryentity", personInfoList.size());
                for (int index = 0; index < personInfoList.size(); index++) {
                    // 填充信息
                    EarlyWarningResBo earlyWarningResBo = personInfoList.get(index);
                    DynamicObject personCareQueryDy = personInfoMap.get(earlyWarningResBo.getPersonId());
                    getModel().setValue("employee", earlyWarningResBo.getPersonId(), index);
                    if (personCareQueryDy != null) {
                        Date entryDate = personCareQueryDy.getDate("hrpi_empentrel.startdate");
                        Date birthday = personCareQueryDy.getDate("birthday");
                        getModel().setValue("entryday", entryDate,index);
                        getModel().setValue("birthday", birthday, index);
                        // The date that drives the description is the birthday for the birthday
                        // care type and the entry date otherwise.
                        Date businessDate = CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId ? birthday : entryDate;
                        dealDateProp(businessDate, earlyWarningResBo.getCreateTime(), careTypeId, index, earlyWarningResBo.getWarnIntervalDay());
                    }
                }
                // Runs after all rows exist because it reads the employee ids back from the entry.
                fillPersonBusinessEmail();
            }
        }

    }

    /**
     * Asks the business layer for a map holding the forecast send date, a description text and,
     * for entry anniversaries, a year count, and writes them to row index. The forecast date
     * arrives as a LocalDate and becomes a Date at midnight in the system time zone; a null date
     * leaves the row's forecast date null.
     */
    private void dealDateProp(Date businessDate, Date createTime, long careTypeId, int index, int warnIntervalDay) {
        Map<String, Object> descMap = careBlessBusiness.dealDescription(businessDate, createTime, careTypeId, warnIntervalDay);
        LocalDate forecastSendLocalDate = (LocalDate) descMap.get("forecastSendDate");
        Date forecastSendDate = null;
        if (forecastSendLocalDate != null) {
            forecastSendDate = Date.from(forecastSendLocalDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
        }

        // Only entry anniversaries carry a year value, which doSendBless later puts into the mail
        // title and subject.
        if (CareEarlyWarnRelEnum.ENTRYDAY.careTypeId == careTypeId) {
            getModel().setValue("year", descMap.get("year"), index);
        }

        // 预测发送日期
        getModel().setValue("forecastsenddate", forecastSendDate, index);
        // 入职天数/生日/周年
        getModel().setValue("dayshow", descMap.get("description"), index);
    }

    /**
     * Only the three small images act. The slot number is the text after imageap, so imageap2
     * gives slot 2, and a non-numeric rest falls back to slot 0. Clicking selects that slot's
     * template image and swaps it to its large form; clicks on large images only reach the refresh
     * at the end.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Image) {
            Image image = (Image) source;
            String imageKey = image.getKey();
            if (!imageKey.startsWith("imageap")) {
                return;
            }

            if (!imageKey.endsWith("large")) {
                int imageApIndex = 0;
                String imageApIndexStr = imageKey.replace("imageap", "");
                if (NumberUtils.isCreatable(imageApIndexStr)) {
                    imageApIndex = Integer.parseInt(imageApIndexStr);
                }
                String imageLargeKey = imageKey + "large";
                Image imageLarge = getView().getControl(imageLargeKey);

                if (imageLarge != null) {
                    imageSwitchClicked(imageKey, imageLargeKey, imageApIndex, true);
                }
            }
        }

        // Refreshes the image panel after every click, including clicks that the checks above
        // ignored.
        getView().updateView("imgflex");
    }

    /**
     * A user change of the radio group selects the same slot as clicking its small image, but
     * passes false so the radio is not written back.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        IPageCache pageCache = getView().getPageCache();
        // The code sets this flag just before it changes radiogroup itself, so that change is not
        // handled a second time here.
        String radioChanged = pageCache.get("cache_radio_changed");
        if ("radiogroup".equals(propertyName) && !"1".equals(radioChanged)) {
            String selectedRadioVal = (String) getModel().getValue("radiogroup");
            if (NumberUtils.isCreatable(selectedRadioVal)) {
                int idx = Integer.parseInt(selectedRadioVal);
                String imageKey = "imageap" + selectedRadioVal;
                String imageLargeKey = imageKey + "large";
                imageSwitchClicked(imageKey, imageLargeKey, idx, false);
                getView().updateView("imgflex");
            }
        }
        // Cleared on every property change, so the flag covers only the next change event.
        pageCache.remove("cache_radio_changed");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (SEND_BLESS.equals(operateKey)) {
            // Cancelled so the platform does not run the operation itself; the send is done here
            // instead.
            args.setCancel(true);

            boolean checkPassed = checkBeforeSendBless(dataEntity);
            // When the check fails, it has shown either a tip or a confirmation, and sending can
            // then continue only from confirmCallBack.
            if (checkPassed){
                doSendBless();
                getView().returnDataToParent(Boolean.TRUE);
                getView().close();
            }

        } else if (REFRESH.equals(operateKey)) {
            args.setCancel(true);
            long blessTextPk = dataEntity.getLong("blesstextpk");
            DynamicObject blessTplDy = dataEntity.getDynamicObject("blesstpl");
            if (blessTplDy == null) {
                return;
            }
            DynamicObjectCollection textEntry = blessTplDy.getDynamicObjectCollection("blesstpltentry");
            // Needs at least two texts: with a single text, the loop below could never find a
            // different id and would never end.
            if (!CollectionUtils.isEmpty(textEntry) && textEntry.size() != 1) {
                DynamicObject textDy;
                long textDyId;
                // Draws random rows until one differs from the current text id. For example, with
                // three texts and the current id on row 1, a draw of 1 repeats and a draw of 0 or
                // 2 ends the loop.
                do {
                    int random = 0;
                    try {
                        random = SecureRandom.getInstance("SHA1PRNG").nextInt(textEntry.size());
                    } catch (NoSuchAlgorithmException e) {
                        // If the generator is unavailable, the current text is kept.
                        return;
                    }
                    textDy = textEntry.get(random);
                    textDyId = textDy.getLong("id");
                } while (blessTextPk == textDyId);

                getModel().setValue("blesstextpk", textDyId);
                getModel().setValue("blesstext", textDy.getString("blesstext"));
            }

        } else if (LEFT.equals(operateKey) || RIGHT.equals(operateKey)) {
            // Left and right are not cancelled; the page switch runs before the platform's own
            // handling.
            switchImagePages(LEFT.equals(operateKey));
        }
    }

    /**
     * Sends only when the user answers Yes to the missing-email confirmation; doSendBless then
     * skips the rows that have no email.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes.equals(result) && CONFIRM_CALL_BACK.equals(messageBoxClosedEvent.getCallBackId())) {
            doSendBless();
            getView().returnDataToParent(Boolean.TRUE);
            getView().close();
        }
    }

    //处理图片点击
    private void imageSwitchClicked(String imageKey, String imageLargeKey, int imageApIndex, boolean fromClick) {
        // Selects the template image behind slot imageApIndex and shows it large. The template row
        // is the page start plus the slot, so page start 3 and slot 1 select row 4. An index
        // outside the image entry leaves the selection unchanged but still swaps the views.
        // fromClick is true for clicks, in which case the radio group is moved to the slot as well.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        int imgBeginIndex = dataEntity.getInt("imgbeginidx");
        int imgEndIndex = dataEntity.getInt("imgendidx");

        int blessTplImgEntryIndex = imgBeginIndex + imageApIndex;

        DynamicObject blessTplDy = dataEntity.getDynamicObject("blesstpl");
        if (blessTplDy == null) {
            return;
        }
        DynamicObjectCollection imgEntry = blessTplDy.getDynamicObjectCollection("blesstplientry");
        if (blessTplImgEntryIndex >= 0 && imgEntry.size() > blessTplImgEntryIndex) {
            getModel().setValue("blessimgpk", imgEntry.get(blessTplImgEntryIndex).getLong("id"));
            if (fromClick) {
                // Set before writing the radio so propertyChanged skips this change instead of
                // running the swap again.
                getView().getPageCache().put("cache_radio_changed", "1");
                getModel().setValue("radiogroup", String.valueOf(imageApIndex));
            }
        }

        // Hides every large image except the chosen one, plus the chosen small image, which its
        // large version replaces.
        List<String> hiddenList = new ArrayList<>(LARGE_IMAGE_KEYS);
        hiddenList.remove(imageLargeKey);
        hiddenList.add(imageKey);
        List<String> showList = new ArrayList<>(2);
        // Shows the small slots of the current page: with start 3 and end 5, the loop yields
        // imageap2, imageap1 and imageap0. It advances the local copy of the start, which is why
        // the row index was computed before the loop.
        for (; imgBeginIndex <= imgEndIndex; imgBeginIndex++) {
            int apIndex = imgEndIndex - imgBeginIndex;
            showList.add("imageap" + apIndex);
        }

        showList.add(imageLargeKey);
        showList.remove(imageKey);
        getView().setVisible(false, hiddenList.toArray(new String[0]));
        getView().setVisible(true, showList.toArray(new String[0]));
    }

    /**
     * Looks up each row's business email through the person info service and writes it to the row.
     * Rows whose email is blank keep an empty receiver email, which makes doSendBless skip them.
     * When several contact rows exist for one person, the first one's email is used.
     */
    private void fillPersonBusinessEmail() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection personEntryList = dataEntity.getDynamicObjectCollection("entryentity");

        List<Long> personIdList = personEntryList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        DynamicObject[] perContactInfos = HRPIService.getInstance().getPerContactInfo(personIdList, "id,busemail, employee.id");
        Map<Object, Object> perContactInfoMap = Arrays.asList(perContactInfos).stream().collect(Collectors.toMap(contactInfo -> contactInfo.get("employee.id"), info -> info.get("busemail"), (info1, info2) -> info1));

        for (int index = 0; index < personEntryList.size(); index++) {
            DynamicObject personDy = personEntryList.get(index);
            long receivePersonId = personDy.getLong("employee.id");
            String receiverEmail = (String) perContactInfoMap.get(receivePersonId);
            if (StringUtils.isBlank(receiverEmail)) {
                continue;
            }
            getModel().setValue("receiveremail", receiverEmail, index);
        }
    }

    /**
     * Returns true only when there is some content, meaning a text or an image of the current
     * template, and every row's person has a business email. Otherwise it shows a tip or a
     * confirmation and returns false. When two or more persons lack an email, an OK/Cancel box
     * lists their names joined by the ideographic comma.
     */
    private boolean checkBeforeSendBless(DynamicObject dataEntity) { // 检查必要字段是否已赋值
        DynamicObject blessTplDy = dataEntity.getDynamicObject("blesstpl");
        List<DynamicObject> imgEntry = new ArrayList<>(0);
        if (blessTplDy != null) {
            imgEntry = blessTplDy.getDynamicObjectCollection("blesstplientry");
        }
        // 祝福图片
        Map<Long, DynamicObject> imgEntryMap = imgEntry.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (dy1, dy2) -> dy1));
        // The selected image counts only if its id is still a row of the current template; any
        // other id is treated as no image.
        DynamicObject blessImgRow = imgEntryMap.get(dataEntity.getLong("blessimgpk"));

        // 祝福语
        String blessText = dataEntity.getString("blesstext");
        // Content is missing only when both text and image are absent; either one alone is enough.
        if (StringUtils.isBlank(blessText) && blessImgRow == null) {
            getView().showTipNotification(ResManager.loadKDString("祝福内容不能为空。","SendBlessFormPlugin_6", "hrmp-hrobs-formplugin"));
            return false;
        }

        // 人员集合
        DynamicObjectCollection personEntryList = dataEntity.getDynamicObjectCollection("entryentity");
        List<Long> personIdList = personEntryList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        // Emails are looked up again from the person service here, not read from the rows'
        // receiveremail column.
        DynamicObject[] perContactInfos = HRPIService.getInstance().getPerContactInfo(personIdList, "id,busemail, employee.id");
        Map<Object, Object> perContactInfoMap = Arrays.asList(perContactInfos).stream().collect(Collectors.toMap(contactInfo -> contactInfo.get("employee.id"), info -> info.get("busemail"), (info1, info2) -> info1));
        List<DynamicObject> noEmailPersonEntryList = new ArrayList<>(personEntryList.size());
        for (int index = 0; index < personEntryList.size(); index++) {
            DynamicObject personDy = personEntryList.get(index);
            long receivePersonId = personDy.getLong("employee.id");
            String receiverEmail = (String) perContactInfoMap.get(receivePersonId);
            if (StringUtils.isBlank(receiverEmail)) {
                noEmailPersonEntryList.add(personDy);
            }
        }
        if (CollectionUtils.isNotEmpty(noEmailPersonEntryList)) {
            List<String> personNames = noEmailPersonEntryList.stream().map(entry -> entry.getString("employee.name")).collect(Collectors.toList());
            // 无邮箱人数大于1时，提示这些人员已被自动排除；否则提示更新公司电子邮箱
            if (personNames.size() > 1) {
                String nameDesc = String.join("、", personNames);
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CONFIRM_CALL_BACK, this);
                getView().showConfirm(ResManager.loadKDString("您所选的%1$s无接收邮箱，已为您自动排除。", "SendBlessFormPlugin_8", "hrmp-hrobs-formplugin", nameDesc),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                // With exactly one person lacking an email, the box offers only OK and asks for
                // the company email to be updated.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CONFIRM_CALL_BACK, this);
                getView().showConfirm(ResManager.loadKDString("当前员工无邮箱信息，请更新公司电子邮箱。","SendBlessFormPlugin_9", "hrmp-hrobs-formplugin"),
                    MessageBoxOptions.OK, confirmCallBackListener);
            }
            // Returns false after opening the box so the caller does not send now; any send then
            // depends on confirmCallBack.
            return false;
        }
        return true;
    }

    /**
     * 发送祝福信息
     */
    private void doSendBless() {
        // Builds one to-send blessing record per entry row that has a receiver email and passes
        // them to the asynchronous sender. The sender is the current user's employee, or 0 when
        // the user has no employee record. The default title and subject use the birthday wording
        // with the user name.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        Long personId = 0L;
        DynamicObject userInfo = HRPIService.getInstance().getEmpByCurrUserId();
        if (userInfo != null) {
            personId = userInfo.getLong("employee.id");
        }

        // Set from the care type id in initImageAndBlessText when the form opened.
        long careTypeId = dataEntity.getLong("empcaretype.id");

        String senderName = RequestContext.get().getUserName();
        String title = ResManager.loadKDString("%1$s祝您生日快乐", "SendBlessFormPlugin_2", "hrmp-hrobs-formplugin", senderName);
        String subject = ResManager.loadKDString("祝你生日快乐","SendBlessFormPlugin_4", "hrmp-hrobs-formplugin");

        DynamicObject blessTplDy = dataEntity.getDynamicObject("blesstpl");
        // Without a template, nothing is sent and no message appears.
        if (blessTplDy == null) {
            return;
        }
        DynamicObjectCollection imgEntry = blessTplDy.getDynamicObjectCollection("blesstplientry");
        // 祝福图片
        Map<Long, DynamicObject> imgEntryMap = imgEntry.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (dy1, dy2) -> dy1));
        DynamicObject blessImgRow = imgEntryMap.get(dataEntity.getLong("blessimgpk"));

        // 祝福语
        String blessText = dataEntity.getString("blesstext");
        // Repeats the content check so this method keeps its own precondition when reached from
        // confirmCallBack.
        if (StringUtils.isBlank(blessText) && blessImgRow == null) {
            getView().showTipNotification(ResManager.loadKDString("祝福内容不能为空。","SendBlessFormPlugin_6", "hrmp-hrobs-formplugin"));
            return;
        }

        // 人员集合
        DynamicObjectCollection personEntryList = dataEntity.getDynamicObjectCollection("entryentity");
        List<DynamicObject> sendBlessBoList = new ArrayList<>(personEntryList.size());
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hrobs_empcareblessrecord");
        // One id is drawn per row and used by row index, so rows skipped for lacking an email
        // leave their id unused.
        long[] ids = DB.genGlobalLongIds(personEntryList.size());
        for (int index = 0; index < personEntryList.size(); index++) {
            DynamicObject personDy = personEntryList.get(index);
            long receivePersonId = personDy.getLong("employee.id");
            // Reads the email written when the form opened; rows left blank there are dropped
            // here.
            String receiverEmail = personDy.getString("receiveremail");
            if (StringUtils.isBlank(receiverEmail)) {
                continue;
            }
            // 组装祝福记录
            DynamicObject careBlessRecordDy = new DynamicObject(dataEntityType);
            careBlessRecordDy.set("id", ids[index]);
            careBlessRecordDy.set("empcaretype", careTypeId);
            careBlessRecordDy.set("empcareblesstemp", blessTplDy);
            careBlessRecordDy.set("sendperson", personId);
            Date toSendDate = personDy.getDate("forecastsenddate");
            careBlessRecordDy.set("forecastsenddate", toSendDate);
            careBlessRecordDy.set("receiveperson", receivePersonId);
            careBlessRecordDy.set("receiveuser", null);
            careBlessRecordDy.set("receiveremail", receiverEmail);
            careBlessRecordDy.set("sendstatus", CareBlessSendStatusEnum.TO_SEND.status);
            // The same fixed message channel id is set on every record.
            careBlessRecordDy.set("msgchannel", 475773782250774528L);
            careBlessRecordDy.set("blesstext", blessText);
            if (blessImgRow != null) {
                // Only an image that belongs to the current template is attached; otherwise the
                // record carries text only.
                careBlessRecordDy.set("blessimg", blessImgRow.get("blessimg"));
            }

            // For entry anniversaries, the title and subject are rebuilt for each row with that
            // row's year count.
            if (CareEarlyWarnRelEnum.ENTRYDAY.careTypeId == careTypeId) {
                String anniversary = personDy.getString("year");
                title = ResManager.loadKDString("%1$s祝您入职%2$s周年快乐","SendBlessFormPlugin_3", "hrmp-hrobs-formplugin", new Object[]{senderName, anniversary});
                subject = ResManager.loadKDString("祝你入职%1$s周年快乐","SendBlessFormPlugin_5", "hrmp-hrobs-formplugin", anniversary);
            }

            careBlessRecordDy.set("title", title);
            careBlessRecordDy.set("contentsubject", subject);
            sendBlessBoList.add(careBlessRecordDy);
        }

        // Success is shown on, and pushed to, the parent view only when at least one record was
        // built. With none, nothing is sent, but the caller still closes the form.
        if (!sendBlessBoList.isEmpty()) {
            CareBlessSendBusiness.getInstance().sendBlessAsync(sendBlessBoList);
            getView().getParentView().showSuccessNotification(ResManager.loadKDString("发送成功。", "SendBlessFormPlugin_7", "hrmp-hrobs-formplugin"));
            getView().sendFormAction(getView().getParentView());
        }
    }

    /**
     * Moves the visible page of template images by up to three rows. Left goes back three from the
     * current start and does nothing at row 0; right starts after the current end and does nothing
     * when the end is the last row. With seven images, the pages run 0-2, 3-5 and 6, and the start
     * is clamped into the image entry.
     */
    private void switchImagePages(boolean isTurnLeft) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject blessTplDy = dataEntity.getDynamicObject("blesstpl");
        if (blessTplDy == null) {
            return;
        }
        DynamicObjectCollection imageEntry = blessTplDy.getDynamicObjectCollection("blesstplientry");
        int imgBeginIdx = dataEntity.getInt("imgbeginidx");
        int imgEndIdx = dataEntity.getInt("imgendidx");
        if (isTurnLeft) {
            if (imgBeginIdx == 0) {
                return;
            }

            imgBeginIdx = imgBeginIdx - 3;
        } else {
            imgBeginIdx = imgEndIdx + 1;
            if (imgEndIdx == imageEntry.size() - 1) {
                return;
            }
        }

        if (imgBeginIdx < 0) {
            imgBeginIdx = 0;
        }
        if (imgBeginIdx >= imageEntry.size()) {
            imgBeginIdx = imageEntry.size() - 1;
        }

        // Starts with every slot hidden; each slot that the loop fills is taken out again.
        List<String> hiddenList = new ArrayList<>(LARGE_IMAGE_KEYS);
        hiddenList.addAll(IMAGE_KEYS);
        hiddenList.addAll(FLEXAP_IMAGE_KEYS);
        List<String> showList = new ArrayList<>(hiddenList.size());
        int endIndex = 0;

        if (CollectionUtils.isNotEmpty(imageEntry)) {
            // Fills slot idx from row index for at most three rows. Slot 0's small image is not
            // added to the shown list because its large version replaces it below.
            for (int index = imgBeginIdx, idx = 0; index < imageEntry.size() && index <= imgBeginIdx + 2; index++, idx++) {
                hiddenList.remove("imageap" + idx);
                hiddenList.remove("fleximageap" + idx);
                if (idx != 0) {
                    showList.add("imageap" + idx);
                    showList.add("fleximageap" + idx);
                }

                DynamicObject imageDy = imageEntry.get(index);

                Image imageap = getView().getControl("imageap" + idx);
                imageap.setUrl(HRImageUrlUtil.getImageFullUrl(imageDy.getString("blessimg")));

                Image imageapLarge = getView().getControl("imageap" + idx + "large");
                imageapLarge.setUrl(HRImageUrlUtil.getImageFullUrl(imageDy.getString("blessimg")));

                endIndex = index;
            }

            // Set before writing the radio so propertyChanged does not swap the images again.
            getView().getPageCache().put("cache_radio_changed", "1");
            getModel().setValue("radiogroup", "0");
            hiddenList.remove("imageap0large");
            hiddenList.add("imageap0");
            showList.add("imageap0large");
            List<String> radioList = Lists.newArrayList("radio0", "radio1", "radio2");

            // Hides radio buttons from the top down past the page's last image, so a one-image
            // page hides radio1 and radio2, a two-image page radio2, and a three-image page none.
            for (int i = 2; i > endIndex - imgBeginIdx; i--){
                hiddenList.add("radio" + i);
                radioList.remove("radio" + i);
            }
            showList.addAll(radioList);

            // Paging also selects the first image of the new page and stores the new bounds for
            // later clicks.
            getModel().setValue("blessimgpk", imageEntry.get(imgBeginIdx).getLong("id"));
            getModel().setValue("imgbeginidx", imgBeginIdx);
            getModel().setValue("imgendidx", endIndex);
        } else {
            // An empty image entry hides the whole image panel.
            getView().setVisible(Boolean.FALSE, "imgflex");
        }

        getView().setVisible(Boolean.FALSE, hiddenList.toArray(new String[0]));
        getView().setVisible(Boolean.TRUE, showList.toArray(new String[0]));
    }

    /**
     * Selects the first enabled valid template for the care type and fills the first image page
     * and the first text from it. Without an enabled template, the image area, the radio group and
     * two other controls are hidden, and nothing else is set.
     */
    private void initImageAndBlessText(long careTypeId) {
        getModel().setValue("empcaretype", careTypeId);

        DynamicObject[] blessTplDys = BlessTplBusiness.getInstance().queryValidDyns(0L, careTypeId, 0L, null);
        Optional<DynamicObject> enabledBlessTpl = Arrays.stream(blessTplDys).filter(blessTplDy -> blessTplDy.getBoolean("enable")).findFirst();
        if (!enabledBlessTpl.isPresent()) {
            getView().setVisible(Boolean.FALSE, "imgflex", "radiogroupflex", "vectorap", "labelap");
            return;
        }

        //祝福模板
        DynamicObject blessTplDy = enabledBlessTpl.get();
        getModel().setValue("blesstpl", blessTplDy.getLong("id"));

        DynamicObjectCollection imageEntry = blessTplDy.getDynamicObjectCollection("blesstplientry");


        List<String> hiddenList = new ArrayList<>(LARGE_IMAGE_KEYS);
        hiddenList.addAll(IMAGE_KEYS);
        hiddenList.addAll(FLEXAP_IMAGE_KEYS);

        List<String> radioList = Lists.newArrayList("radio0", "radio1", "radio2");

        // The paging arrows are needed only when the images do not fit on one page of three.
        if (imageEntry.size() <= 3) {
            getView().setVisible(Boolean.FALSE, "flex_left", "flex_right");
        }

        int endIndex = 0;
        if (CollectionUtils.isNotEmpty(imageEntry)) {
            // Fills slots 0 to 2 from the first rows. Each filled slot removes one radio from the
            // to-hide list, so with two images only radio2 remains to be hidden.
            for (int index = 0; index < imageEntry.size() && index <= 2; index++) {
                radioList.remove(0);
                hiddenList.remove("imageap" + index);
                hiddenList.remove("fleximageap" + index);

                DynamicObject imageDy = imageEntry.get(index);


                Image imageap = getView().getControl("imageap" + index);
                imageap.setUrl(HRImageUrlUtil.getImageFullUrl(imageDy.getString("blessimg")));

                Image imageapLarge = getView().getControl("imageap" + index + "large");
                imageapLarge.setUrl(HRImageUrlUtil.getImageFullUrl(imageDy.getString("blessimg")));

                endIndex = index;
                getModel().setValue("radiogroup", "0");
            }

            // Slot 0 starts in its large form.
            hiddenList.remove("imageap0large");
            hiddenList.add("imageap0");
            hiddenList.addAll(radioList);

            getModel().setValue("blessimgpk", imageEntry.get(0).getLong("id"));
            // Initial page bounds are start 0 and end at the last filled slot, for example 1 for
            // two images; clicks and paging read them later.
            getModel().setValue("imgbeginidx", 0);
            getModel().setValue("imgendidx", endIndex);

        } else {
            getView().setVisible(Boolean.FALSE, "imgflex", "radiogroupflex");
        }

        getView().setVisible(Boolean.FALSE, hiddenList.toArray(new String[0]));

        // Defaults to the first text; with no text, the text panel is hidden and refresh has
        // nothing to cycle through.
        DynamicObjectCollection textEntry = blessTplDy.getDynamicObjectCollection("blesstpltentry");
        if (CollectionUtils.isNotEmpty(textEntry)) {
            getModel().setValue("blesstextpk", textEntry.get(0).getLong("id"));
            getModel().setValue("blesstext", textEntry.get(0).getString("blesstext"));
        } else {
            getView().setVisible(Boolean.FALSE, "flexpanelap4");
        }
    }
}
