/*
 * Turns body-composition readings into on-screen labels. Each static method writes the reading
 * into one TextView, then sets a second TextView's text and background drawable to a rating picked
 * from fixed ranges. Fat, muscle, lean mass and water choose their ranges by the user's sex code,
 * and lean mass also by height. Several methods then test for a device error value. Because that
 * test runs after the range chain, it overwrites whatever rating was set with an error label. The
 * methods keep no state, so callers can invoke them in any order, once per reading.
 */
package com.ixlerio.helpers;

import android.widget.TextView;

import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

public class IndicatorHelper {
	
	
	 /**
	  * BMI指标
	  * 6553.5 为设备返回的错误值
	  */
	public static void bmiTag(float bmi, TextView tag, TextView textValue){
    
    textValue.setText(bmi + "");
    // The band limits are 18.4, 24.9 and 29.9, with upper ends inclusive, so 24.9 stays 正常 while
    // 25.0 moves to 警戒. The float is widened to double for each comparison.
    if (bmi < 18.4) {
      tag.setText("不足");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
    else if (bmi >= 18.4 && bmi <= 24.9) {
      tag.setText("正常");
      tag.setBackgroundResource(R.drawable.target_nomal);
    }
    else if (bmi > 24.9 && bmi <= 29.9) {
      tag.setText("警戒");
      tag.setBackgroundResource(R.drawable.target_warn);
    }
    else if (bmi > 29.9) {
      tag.setText("危险");
      tag.setBackgroundResource(R.drawable.target_over);
    }
    
    // This check runs after the range chain so the error label replaces the 危险 rating that 6553.5
    // would otherwise get. 6553.5 is exact in binary, so the float equality can match.
    if (bmi == 6553.5) {
      textValue.setText("err");
      tag.setText("错误");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
  
  /**
   * 体脂率指标
   */
   public static void fatTag(UserInfo userInfo, MeasureData measureData, TextView tag, TextView textValue){
    float fat = measureData.getFat();
    textValue.setText(fat + "");
    // Sex code 1 takes the 10–17 normal band, the male table by the 男性 comments elsewhere in this
    // class; any other code uses 17–23.
    if (userInfo.getSex() == 1) {
            if (fat < 10) {
              tag.setText("略少");
              tag.setBackgroundResource(R.drawable.target_nodata);
            }
            else if (fat >= 10 && fat <= 17) {
              tag.setText("正常");
              tag.setBackgroundResource(R.drawable.target_nomal);
            }
            else if (fat > 17) {
              tag.setText("较高");
              tag.setBackgroundResource(R.drawable.target_warn);
            }
            
      }
     
    else {
            if (fat < 17) {
              
              tag.setText("略少");
              tag.setBackgroundResource(R.drawable.target_nodata);
            }
            else if (fat >= 17 && fat <= 23) {
              
              tag.setText("正常");
              tag.setBackgroundResource(R.drawable.target_nomal);
            }
            else if (fat > 23) {
              
              tag.setText("较高");
              tag.setBackgroundResource(R.drawable.target_warn);
            }
    }
    // 体脂无法测出时按内脏脂肪等级提示
    if (fat == 6553.5) {
            if (measureData.getVat() >= 5) {
              
              textValue.setText("过胖");
            }
            else if (measureData.getVat() < 3) {
              
              textValue.setText("过瘦");
            }
            tag.setBackgroundResource(R.drawable.target_over);
          }
    }

  /**
   * 内脏脂肪等级指标
   * 255 为设备返回的错误值
   */
  public static void vatTag(float vat, TextView tag, TextView textValue){
    textValue.setText(vat + "");
    // For whole levels, 1–3 is 正常, 4–6 is 警告 and 7 upward is 危险.
    if (vat < 1) {
      tag.setText("不足");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
    else if (vat >= 1 && vat <= 3) {
      tag.setText("正常");
      tag.setBackgroundResource(R.drawable.target_nomal);
    }
    else if (vat > 3 && vat <= 6) {
      tag.setText("警告");
      tag.setBackgroundResource(R.drawable.target_warn);
    }
    else if (vat > 6) {
      tag.setText("危险");
      tag.setBackgroundResource(R.drawable.target_over);
    }
    
    // The check comes last for the same reason as in bmiTag: 255 first rates 危险 and is then
    // relabelled.
    if (vat == 255) {
      textValue.setText("err");
      tag.setText("错误");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
  
  //肌肉率指标
  public static void smrTag(UserInfo userInfo, MeasureData measureData, TextView tag, TextView textValue){
 
    // The reading's own one-decimal value, so it meets the one-decimal bounds below exactly.
    double smr = Double.parseDouble(Float.toString(measureData.getSmr()));
    // Shows the double's text, so a reading of 34.6 appears as 34.6 rather than the widened
    // float's 34.599998474121094.
    textValue.setText(smr + "");
     if (userInfo.getSex() == 1) {//男性
            // The bands sit one decimal apart with inclusive ends, so every one-decimal value from
            // 8 to 60 lands in exactly one band. Anything outside 8–60, including 0, falls to N/A.
            // For example, 34.6 meets the 34.6 lower bound only because of the parse above. Both
            // top bands share target_good.
            if (smr >= 8 && smr <= 34.5) {
              tag.setText("低");
              tag.setBackgroundResource(R.drawable.target_nodata);
            }
            else if (smr >= 34.6 && smr <= 38.5) {
              tag.setText("标准");
              tag.setBackgroundResource(R.drawable.target_nomal);
            }
            else if (smr >= 38.6 && smr <= 44.8) {
              tag.setText("高");
              tag.setBackgroundResource(R.drawable.target_good);
            }
            else if (smr >= 44.9 && smr <= 60) {
              tag.setText("偏高");
              tag.setBackgroundResource(R.drawable.target_good);
            }
            else{
              tag.setText("N/A");
              tag.setBackgroundResource(R.drawable.target_nodata);
            }
            
     }
      else {//女性
            // Same scheme as the male table with lower limits; the band joins are at 27.3/27.4,
            // 31.3/31.4 and 38.7/38.8.
            if (smr >= 8 && smr <= 27.3) {
              tag.setText("低");
              tag.setBackgroundResource(R.drawable.target_nodata);
            }
            else if (smr >= 27.4 && smr <= 31.3) {
              tag.setText("标准");
              tag.setBackgroundResource(R.drawable.target_nomal);
            }
            else if (smr >= 31.4 && smr <= 38.7) {
              tag.setText("高");
              tag.setBackgroundResource(R.drawable.target_good);
            }
            else if (smr >= 38.8 && smr <= 60) {
              tag.setText("偏高");
              tag.setBackgroundResource(R.drawable.target_good);
            }
             else{
              tag.setText("N/A");
              tag.setBackgroundResource(R.drawable.target_nodata);
             }
    }
  }
  /**
   * 去脂体重指标，按性别和身高分档
   */
   public static void lbmTag(UserInfo userInfo, MeasureData measureData, TextView tag, TextView textValue){
    float lbm = measureData.getLbm();
    int height = userInfo.getHeight();
    
    textValue.setText(lbm + "");
    // Men are split into heights under 160, 160–170 inclusive, and over 170. Women are split into
    // under 150, 150–160, and over 160. Each tier has its own 不足/正常/优秀 limits. For example, a man
    // of height 175 with lbm 55 is in the third tier, and 55 lies within 49.4–59.4, so he gets 正常.
    if (userInfo.getSex() == 1) {//男性
            if (height < 160) {
              if (lbm < 38.5) {
                tag.setText("不足");
                tag.setBackgroundResource(R.drawable.target_nodata);
              }
              else if (lbm >= 38.5 && lbm <= 46.5) {
                tag.setText("正常");
                tag.setBackgroundResource(R.drawable.target_nomal);
              }
              else if (lbm > 46.5) {
                tag.setText("优秀");
                tag.setBackgroundResource(R.drawable.target_good);
              }
            }
            else if (height >= 160 && height <= 170) {
              if (lbm < 44.3) {
                tag.setText("不足");
                tag.setBackgroundResource(R.drawable.target_nodata);
              }
              else if (lbm >= 44.3 && lbm <= 52.7) {
                tag.setText("正常");
                tag.setBackgroundResource(R.drawable.target_nomal);
              }
              else if (lbm > 52.7) {
                tag.setText("优秀");
                tag.setBackgroundResource(R.drawable.target_good);
              }
            }
            else if (height > 170) {
              if (lbm < 49.4) {
               
                tag.setText("不足");
                tag.setBackgroundResource(R.drawable.target_nodata);
              }
              else if (lbm >= 49.4 && lbm <= 59.4) {
                tag.setText("正常");
                tag.setBackgroundResource(R.drawable.target_nomal);
              }
              else if (lbm > 49.4) {
                tag.setText("优秀");
                tag.setBackgroundResource(R.drawable.target_good);
              }
            }
     }
      else {//女性
            if (height < 150) {
              if (lbm < 28.6) {
                tag.setText("不足");
                tag.setBackgroundResource(R.drawable.target_nodata);
              }
              else if (lbm >= 28.6 && lbm <= 34.2) {
                tag.setText("正常");
                tag.setBackgroundResource(R.drawable.target_nomal);
              }
              else if (lbm > 34.2) {
               
                tag.setText("优秀");
                tag.setBackgroundResource(R.drawable.target_good);
              }
            }
            else if (height >= 150 && height <= 160) {
              if (lbm < 32.9) {
                tag.setText("不足");
                tag.setBackgroundResource(R.drawable.target_nodata);
              }
              else if (lbm >= 32.9 && lbm <= 37.5) {
                tag.setText("正常");
                tag.setBackgroundResource(R.drawable.target_nomal);
              }
              else if (lbm > 37.5) {
                tag.setText("优秀");
                tag.setBackgroundResource(R.drawable.target_good);
              }
            }
            else if (height > 160) {
              if (lbm < 36.5) {
                tag.setText("不足");
                tag.setBackgroundResource(R.drawable.target_nodata);
              }
              else if (lbm >= 36.5 && lbm <= 42.5) {
                tag.setText("正常");
                tag.setBackgroundResource(R.drawable.target_nomal);
              }
              else if (lbm > 42.5) {
                
                tag.setText("优秀");
                tag.setBackgroundResource(R.drawable.target_good);
              }
            }
      }
    // This check runs after both sex branches, so the error label overrides whatever tier rating
    // 6553.5 picked up.
    if (lbm == 6553.5) {
      textValue.setText("err");
      tag.setText("错误");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
  /**
   * 体总水量指标
   */
  public static void tbwTag(UserInfo userInfo, float tbw, TextView tag, TextView textValue){
    textValue.setText(tbw + "");
    // The male range is 50–65 and the female range is 40–55, both ends inclusive. The low label
    // also differs: 缺水 for men, 不足 for women.
    if (userInfo.getSex() == 1) {
            if (tbw < 50.0) {
              tag.setText("缺水");
              tag.setBackgroundResource(R.drawable.target_nodata);
            }
            else if (tbw >= 50.0 && tbw <= 65.0) {
              tag.setText("正常");
              tag.setBackgroundResource(R.drawable.target_nomal);
            }
            else if (tbw > 65.0) {
              tag.setText("较高");
              tag.setBackgroundResource(R.drawable.target_warn);
            }
    }
    else  {
        if (tbw < 40.0) {
          tag.setText("不足");
          tag.setBackgroundResource(R.drawable.target_nodata);
        }
        else if (tbw >= 40.0 && tbw <= 55.0) {
          tag.setText("正常");
          tag.setBackgroundResource(R.drawable.target_nomal);
        }
        else if (tbw > 55.0) {
          tag.setText("较高");
          tag.setBackgroundResource(R.drawable.target_warn);
        }
    }
    // As in the other methods, this late check turns the 较高 that 6553.5 got into the error label.
    if (tbw == 6553.5) {
      textValue.setText("err");
      tag.setText("错误");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
  
  /**
   * 体重
   */
  public static void weightTag(UserInfo userInfo, float weight, TextView tag, TextView textView){
    
    textView.setText(weight + "");
    // A positive weight is shown without a rating (不判断), and exactly zero means no reading (N/A).
    // A negative value leaves the tag as it was.
    if (weight > 0.0f) {
      tag.setText("不判断");
      tag.setBackgroundResource(R.drawable.target_nomal);
    }
    else if (weight == 0.0f) {
      tag.setText("N/A");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
  /**
   * 身体年龄 bodyage
   */
  public static void bodyageTag(UserInfo userInfo, int bodyage, TextView tag, TextView textView){
    textView.setText(bodyage + "");
    // Same rule as weightTag for an integer age: positive gets 不判断 and zero gets N/A.
    if (bodyage > 0) {
      tag.setText("不判断");
      tag.setBackgroundResource(R.drawable.target_nomal);
    }
    else if (bodyage == 0) {
      
      tag.setText("N/A");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
  /**
   * 代谢
   * 65535 为设备返回的错误值
   */
  public static void kcalTag(UserInfo userInfo, int kcal, TextView tag, TextView textValue){
    
    textValue.setText(kcal + "");
    // Here zero is labelled 不足 rather than N/A. Positive values get 不判断, and negatives leave the
    // tag unchanged.
    if (kcal == 0) {
      tag.setText("不足");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
    else if (kcal > 0) {
      tag.setText("不判断");
      tag.setBackgroundResource(R.drawable.target_nomal);
    }
    // 65535 is positive, so it first gets 不判断, which this later check replaces with the error
    // label.
    if (kcal == 65535) {
      textValue.setText("err");
      tag.setText("错误");
      tag.setBackgroundResource(R.drawable.target_nodata);
    }
  }
}
