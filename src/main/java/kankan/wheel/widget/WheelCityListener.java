package kankan.wheel.widget;

/**
 * 城市滚轮回调接口
 */
public interface WheelCityListener {

    /**
     * 获取省市区邮编
     * 
     * @param province 省
     * @param city 城市
     * @param district 区
     * @param postalcode 邮编
     */
    public void setResult(String province, String city, String district, String postalcode);

}
