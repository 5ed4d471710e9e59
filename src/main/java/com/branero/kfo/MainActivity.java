/*
 * Builds a bilingual (Korean or Vietnamese) storefront for group-funded seafood projects entirely
 * in code, with no layout files, and drives every screen through a shared frame, a scrolling body
 * and a four-button tab bar. Each screen method calls frame, which bumps a generation counter,
 * then queues network calls through task on one background thread; task delivers results on the
 * main thread only while that generation is still current. Shared state is the cached catalog
 * (filled by home, read by search and reorder), the signed-in user (read by checkout for prefills)
 * and the language flag persisted in activity preferences.
 */
package com.branero.kfo;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
  /**
   * Theme colours: teal for buttons and accents, ink for body text, cream for page and tab-bar
   * backgrounds.
   */
  private final int teal = Color.rgb(18, 79, 73), ink = Color.rgb(26, 46, 42), cream = Color.rgb(249, 247, 241);
  /**
   * Replaced only when home finishes loading; until then search shows nothing and reorder cannot
   * find a match and falls back to home.
   */
  private JSONArray catalog = new JSONArray();
  private JSONObject user = new JSONObject();
  private Api api;
  /**
   * Stays null if the asset is missing or fails to decode, in which case photo returns an
   * ImageView with no image.
   */
  private Bitmap sheet;
  private LinearLayout root, body, bar;
  private boolean vi = false;
  /**
   * Only the value "home" is checked, by onBackPressed.
   */
  private String tab = "home";
  /**
   * A single thread, so queued requests run one at a time in submission order.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private final Handler ui = new Handler(Looper.getMainLooper());
  /**
   * Raised by every frame call and by onDestroy; task compares it to drop results meant for a
   * screen that is gone.
   */
  private int generation = 0;
  /**
   * Set by frame and cleared only by home, so back from any other screen returns home instead of
   * leaving.
   */
  private boolean subpage = false;

  /**
   * Work runs on the worker thread; Done gets its return value on the main thread.
   */
  interface Work { Object run() throws Exception; }
  interface Done { void run(Object r) throws Exception; }

  /**
   * Returns the Vietnamese string when vi is set, otherwise the Korean one.
   */
  private String t(String ko, String v) { return vi ? v : ko; }
  /**
   * Rounds to the nearest pixel: 52dp at density 2.625 gives 136.5 + 0.5, truncated to 137.
   */
  private int dp(float v) { return (int)(v * getResources().getDisplayMetrics().density + 0.5f); }
  // Results are dropped if the screen was rebuilt (generation changed) while the work ran.
  private void task(Work work, Done done) {
    // Captured before queueing so both callbacks can tell whether the screen changed meanwhile.
    final int g = generation;
    worker.execute(() -> {
      Object r;
      // A failure with a null message reaches error, which then shows its generic retry text.
      try { r = work.run(); } catch (Exception e) { ui.post(()->{ if(!isFinishing()&&g==generation) error(e.getMessage()); }); return; }
      ui.post(() -> {
        if (isFinishing() || g != generation) return;
        // Exceptions thrown while applying the result, such as a missing JSON key, also surface as
        // an error dialog.
        try { done.run(r); }
        catch (Exception e) { error(e.getMessage()); }
      });
    });
  }
  @Override public void onCreate(Bundle b) {
    super.onCreate(b); api = new Api(this);
    vi = getPreferences(MODE_PRIVATE).getBoolean("vi", false);
    // Decode failures are swallowed; the app runs without product pictures.
    try (var in = getAssets().open("dried-seafood.png")) { sheet = BitmapFactory.decodeStream(in); } catch (Exception ignored) {}
    // The language flag is read first because home builds every label through t.
    home();
  }
  private GradientDrawable bg(int c, int r) { var d = new GradientDrawable(); d.setColor(c); d.setCornerRadius(dp(r)); return d; }
  private TextView text(String s, int sp, boolean bold) { var tv = new TextView(this); tv.setText(s); tv.setTextSize(sp); tv.setTextColor(ink); tv.setPadding(0,dp(7),0,dp(7)); if(bold) tv.setTypeface(null, android.graphics.Typeface.BOLD); return tv; }
  /**
   * Full-width, 52dp tall, with 8dp above and below; the Runnable runs on each click.
   */
  private Button button(String s, Runnable r) { var b=new Button(this); b.setText(s); b.setAllCaps(false); b.setTextColor(Color.WHITE); b.setBackground(bg(teal,12)); var p=new LinearLayout.LayoutParams(MATCH_PARENT,dp(52)); p.setMargins(0,dp(8),0,dp(8)); b.setLayoutParams(p); b.setOnClickListener(v->r.run()); return b; }
  /**
   * Replaces the whole content view, so views from the previous screen are discarded and anything
   * still loading for them is ignored.
   */
  private void frame(String title) {
    subpage = true;
    generation++;
    root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(cream); root.setPadding(dp(18),0,dp(18),0);
    // Top and bottom system insets become padding so the title and tab bar stay clear of the
    // status and navigation bars.
    root.setOnApplyWindowInsetsListener((v,i)->{v.setPadding(dp(18),i.getSystemWindowInsetTop(),dp(18),i.getSystemWindowInsetBottom());return i;});
    root.addView(text(title,22,true));
    var sv=new ScrollView(this); body=new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL); sv.addView(body);
    // Zero height with weight 1 lets the scroll view take all space between the title and the tab
    // bar.
    root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1));
    bar=new LinearLayout(this);
    String[] labels={t("발견","Khám phá"),t("검색","Tìm kiếm"),t("내 주문","Đơn hàng"),t("마이","Cá nhân")};
    // Tab position maps to a screen: 0 home, 1 search, 2 orders, 3 profile; index is copied into a
    // local so each listener keeps its own value.
    for(int i=0;i<labels.length;i++){Button b=new Button(this);b.setText(labels[i]);b.setTextSize(12);b.setAllCaps(false);b.setTextColor(teal);b.setBackgroundColor(cream);bar.addView(b,new LinearLayout.LayoutParams(0,dp(56),1));int index=i;b.setOnClickListener(v->{if(index==0)home(); if(index==1)search(); if(index==2)orders(); if(index==3)profile();});}
    root.addView(bar); setContentView(root);
  }
  private void error(String message) {
    new AlertDialog.Builder(this).setTitle(t("확인해 주세요","Vui lòng kiểm tra"))
      .setMessage(message == null ? t("처리하지 못했습니다. 다시 시도해 주세요.","Không thể xử lý. Vui lòng thử lại.") : message)
      .setPositiveButton("OK", null).show();
  }
  /**
   * Groups thousands with commas and drops decimals: 125000.4 becomes "125,000 ₫".
   */
  private String money(double v){return String.format(Locale.US,"%,.0f ₫",v);}    
  // The product sheet is a 3x2 grid; the image index picks one cell.
  private ImageView photo(int i,int h){var iv=new ImageView(this);iv.setScaleType(ImageView.ScaleType.CENTER_CROP);iv.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,dp(h)));if(sheet!=null){int cellW=sheet.getWidth()/3,cellH=sheet.getHeight()/2;iv.setImageBitmap(Bitmap.createBitmap(sheet,(i%3)*cellW,(i/3)*cellH,cellW,cellH));}iv.setContentDescription(t("AI 생성 상품 이미지","Ảnh sản phẩm tạo bằng AI"));return iv;}
  /**
   * Percent of target reached, rounded: qty 37.5 of target 50 gives 75; a zero or absent target
   * gives 0 because NaN and 0 both fail the check.
   */
  private int pct(JSONObject p){return p.optDouble("target")>0?(int)Math.round(p.optDouble("qty")/p.optDouble("target")*100):0;}
  /**
   * The progress bar is capped at 100 while the text shows the uncapped percent; the view button
   * opens detail for this same JSON object.
   */
  private void card(JSONObject p, LinearLayout parent){var c=new LinearLayout(this);c.setOrientation(LinearLayout.VERTICAL);c.setPadding(dp(12),dp(12),dp(12),dp(12));c.setBackground(bg(Color.WHITE,16));var lp=new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);lp.setMargins(0,0,0,dp(16));parent.addView(c,lp);c.addView(photo(p.optInt("image"),175));c.addView(text("OCEAN’S CÀ MAU · "+t("샘플","Mẫu"),11,false));c.addView(text(p.optString("name"),18,true));var s=text(pct(p)+t("% 달성","% mục tiêu")+" · "+p.optInt("days")+t("일 남음"," ngày còn lại"),16,true);s.setTextColor(teal);c.addView(s);var progress=new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);progress.setProgress(Math.min(100,pct(p)));c.addView(progress);c.addView(text(p.optDouble("qty")+" / "+p.optDouble("target")+" kg · "+money(p.optDouble("price"))+" / "+p.optString("pack"),13,false));c.addView(button(t("프로젝트 보기","Xem dự án"),()->detail(p)));}
  /**
   * The reload button is added right away, so the cards, appended when the catalog arrives, appear
   * below it; subpage is cleared after frame because frame always sets it.
   */
  private void home(){tab="home";frame("KF&O  ·  K-Farm & Ocean");subpage=false;var hero=new LinearLayout(this);hero.setOrientation(LinearLayout.VERTICAL);hero.setPadding(dp(20),dp(18),dp(20),dp(18));hero.setBackground(bg(teal,18));var h=text(t("좋은 먹거리의 시작에,\n함께.","Cùng khởi đầu\nnhững món ngon."),30,true);h.setTextColor(Color.WHITE);hero.addView(h);var sub=text(t("까마우 건새우 · 건오징어\n산지에서 식탁까지, 함께하는 펀딩","Tôm khô · Mực khô Cà Mau\nGóp đơn từ vùng biển đến bàn ăn"),14,false);sub.setTextColor(Color.rgb(211,231,224));hero.addView(sub);body.addView(hero);body.addView(text(t("지금 함께 만드는 산지 프로젝트","Dự án từ vùng nguyên liệu"),22,true));var loading=text(t("프로젝트를 불러오는 중…","Đang tải dự án…"),14,false);body.addView(loading);task(()->api.get("catalog"),r->{catalog=((JSONObject)r).getJSONArray("products");body.removeView(loading);for(int i=0;i<catalog.length();i++)card(catalog.getJSONObject(i),body);});body.addView(button(t("새로고침","Tải lại"),this::home));}
  /**
   * The kinds array lines up with the spinner labels by index, where "" matches every category and
   * "likes" matches projects saved under "like" plus their id; the name test is a case-sensitive
   * substring, so an empty query keeps everything, and the full catalog is shown before the first
   * search.
   */
  private void search(){tab="search";frame(t("프로젝트 검색","Tìm dự án"));EditText ed=edit(t("건새우, 건오징어, 식당…","Tôm khô, mực khô…"),"",false);body.addView(ed);Spinner filter=new Spinner(this);String[] labels={t("전체","Tất cả"),t("건새우","Tôm khô"),t("건오징어","Mực khô"),t("선물","Quà tặng"),"B2B",t("찜한 프로젝트","Yêu thích")};filter.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,labels));body.addView(filter);LinearLayout result=new LinearLayout(this);result.setOrientation(LinearLayout.VERTICAL);body.addView(button(t("검색하기","Tìm kiếm"),()->{result.removeAllViews();String[] kinds={"","shrimp","squid","gift","b2b","likes"};String kind=kinds[filter.getSelectedItemPosition()];for(int i=0;i<catalog.length();i++){var p=catalog.optJSONObject(i);if((kind.isEmpty()||kind.equals(p.optString("category"))||(kind.equals("likes")&&getPreferences(MODE_PRIVATE).getBoolean("like"+p.optInt("id"),false)))&&p.optString("name").contains(ed.getText().toString()))card(p,result);}if(result.getChildCount()==0)result.addView(text(t("검색 결과가 없습니다.","Không có kết quả."),16,false));}));body.addView(result);for(int i=0;i<catalog.length();i++)card(catalog.optJSONObject(i),result);} 
  /**
   * The like button writes the inverse of the state read when the screen was built and then
   * rebuilds detail so its label flips; ordering is hidden for the kinds upcoming and ended, and
   * checks the session first, sending unauthenticated users through login before checkout.
   */
  private void detail(JSONObject p){frame("Ocean’s Cà Mau");body.addView(photo(p.optInt("image"),240));body.addView(text(p.optString("name"),25,true));body.addView(text(pct(p)+t("% 달성 · ","% mục tiêu · ")+p.optDouble("qty")+" / "+p.optDouble("target")+" kg",22,true));body.addView(text(money(p.optDouble("price"))+" · "+p.optString("pack"),19,true));body.addView(text(t("샘플 상품은 견적으로 저장되며 결제되지 않습니다.","Sản phẩm mẫu: lưu báo giá, không thanh toán."),14,false));boolean liked=getPreferences(MODE_PRIVATE).getBoolean("like"+p.optInt("id"),false);body.addView(button(t(liked?"♥ 찜 취소":"♡ 찜하기",liked?"♥ Bỏ yêu thích":"♡ Yêu thích"),()->{getPreferences(MODE_PRIVATE).edit().putBoolean("like"+p.optInt("id"),!liked).apply();detail(p);}));body.addView(text(p.optString("story"),16,false));body.addView(text(t("보관 · 알레르기","Bảo quản · Dị ứng"),19,true));body.addView(text(p.optString("storage")+"\n"+p.optString("allergy"),14,false));body.addView(text(t("새소식","Cập nhật"),19,true));var ups=p.optJSONArray("updates");if(ups!=null)for(int i=0;i<ups.length();i++){var u=ups.optJSONObject(i);body.addView(text(u.optString("title")+"\n"+u.optString("body"),15,false));}if(!Arrays.asList("upcoming","ended").contains(p.optString("kind")))body.addView(button(t("리워드 선택 · 주문","Chọn phần thưởng · Đặt hàng"),()->task(()->api.me(),r->{user=(JSONObject)r;if(!user.optBoolean("authenticated"))login(()->checkout(p));else checkout(p);})));body.addView(button(t("공유하기","Chia sẻ"),()->{Intent i=new Intent(Intent.ACTION_SEND);i.setType("text/plain");i.putExtra(Intent.EXTRA_TEXT,p.optString("name")+"\nhttps://seafood-shop.example");startActivity(Intent.createChooser(i,"KF&O"));}));} 
  /**
   * With password set the input is masked; all fields are single-line unless the caller changes
   * that.
   */
  private EditText edit(String hint,String value,boolean password){EditText e=new EditText(this);e.setHint(hint);e.setText(value);e.setTextSize(16);e.setSingleLine(true);e.setPadding(dp(12),dp(12),dp(12),dp(12));e.setInputType(password?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD:InputType.TYPE_CLASS_TEXT);e.setMinHeight(dp(52));return e;}
  /**
   * Only the email is trimmed; the password field is cleared before the request is queued, and on
   * success the returned object becomes user before next runs.
   */
  private void login(Runnable next){frame(t("로그인","Đăng nhập"));body.addView(text(t("웹과 앱에서 같은 주문을 확인하세요.","Theo dõi đơn hàng trên web và ứng dụng."),18,false));EditText email=edit("Email","",false),pw=edit(t("비밀번호","Mật khẩu"),"",true);email.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);body.addView(email);body.addView(pw);body.addView(button(t("로그인","Đăng nhập"),()->{String e=email.getText().toString().trim();String p=pw.getText().toString();pw.setText("");task(()->api.login(e,p),r->{user=(JSONObject)r;next.run();});}));body.addView(button(t("웹에서 회원가입","Đăng ký trên website"),()->startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://seafood-shop.example/web/signup")))));} 
  /**
   * Address and phone are prefilled from user; the total is quantity times price, so 4 at 250000
   * shows "1,000,000 ₫"; the order key is made once per screen, so repeated taps on save send the
   * same key; saving needs the box ticked, an address of at least 5 characters and a phone of at
   * least 7, and success shows a toast and opens orders.
   */
  private void checkout(JSONObject p){frame(t("주문 확인","Xác nhận đơn"));body.addView(text(p.optString("name"),21,true));Spinner q=new Spinner(this);q.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,new String[]{"1","2","4","10"}));body.addView(text(t("수량","Số lượng"),16,true));body.addView(q);TextView total=text(money(p.optDouble("price")),22,true);body.addView(total);q.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){public void onItemSelected(android.widget.AdapterView<?> a,View v,int i,long id){total.setText(money(Integer.parseInt(q.getSelectedItem().toString())*p.optDouble("price")));}public void onNothingSelected(android.widget.AdapterView<?> a){}});EditText addr=edit(t("배송 주소","Địa chỉ giao hàng"),user.optString("address"),false),phone=edit(t("연락처","Số điện thoại"),user.optString("phone"),false),memo=edit(t("요청사항","Ghi chú"),"",false);phone.setInputType(InputType.TYPE_CLASS_PHONE);body.addView(addr);body.addView(phone);body.addView(memo);body.addView(text(t("샘플 주문은 결제·배송되지 않습니다. 실제 프로젝트는 입금 확인 후 참여가 확정됩니다. 목표 미달 시 취소·환불 검토. 에스크로 미연결.","Đơn mẫu không thanh toán/giao hàng. Đơn thực tế được xác nhận sau khi kiểm tra chuyển khoản. Không đạt mục tiêu: xem xét hoàn tiền. Chưa có ký quỹ."),14,false));CheckBox agree=new CheckBox(this);agree.setText(t("상품·취소 안내 및 샘플 조건에 동의합니다.","Tôi đồng ý điều kiện sản phẩm và đơn mẫu."));body.addView(agree);String key=UUID.randomUUID().toString();body.addView(button(t("주문 신청 저장","Lưu đơn hàng"),()->{if(!agree.isChecked()||addr.length()<5||phone.length()<7){error(t("주소·연락처와 동의를 확인하세요.","Kiểm tra địa chỉ, điện thoại và điều kiện."));return;}try{JSONObject b=new JSONObject().put("campaign_id",p.getInt("id")).put("qty",Integer.parseInt(q.getSelectedItem().toString())).put("key",key).put("address",addr.getText()).put("phone",phone.getText()).put("note",memo.getText()).put("accepted",true);task(()->api.post("order",b),r->{Toast.makeText(this,t("주문 접수 완료","Đã lưu đơn"),Toast.LENGTH_LONG).show();orders();});}catch(Exception e){error(e.getMessage());}}));} 
  /**
   * Maps a server state code to its label in the current language; unknown codes are shown
   * unchanged.
   */
  private String state(String s){String[] code={"pending","confirmed","fulfilled","cancelled","refund_pending","refunded"};String[] ko={"입금 확인 전","참여 확정","배송 완료","취소","환불 검토","환불 완료"};String[] v={"Chờ xác nhận","Đã xác nhận","Đã giao","Đã hủy","Xem xét hoàn tiền","Đã hoàn tiền"};for(int i=0;i<code.length;i++)if(code[i].equals(s))return vi?v[i]:ko[i];return s;}    
  /**
   * One task checks the session and fetches orders; when signed out it returns the session object,
   * which has no "orders" key, so the result handler sends the user to login and back here; cancel
   * is offered for pending or confirmed orders, receipt confirmation for fulfilled orders not yet
   * confirmed, and reorder opens the matching catalog project or falls back to home.
   */
  private void orders(){tab="orders";frame(t("내 주문","Đơn hàng"));task(()->{var me=api.me();if(!me.optBoolean("authenticated"))return me;return api.get("orders");},r->{var a=(JSONObject)r;if(!a.has("orders")){login(this::orders);return;}var arr=a.getJSONArray("orders");if(arr.length()==0)body.addView(text(t("아직 주문이 없습니다.","Chưa có đơn hàng."),18,false));for(int i=0;i<arr.length();i++){var o=arr.getJSONObject(i);body.addView(text(o.optString("name")+" · "+state(o.optString("state")),18,true));body.addView(text(o.optString("title")+"\n"+o.optInt("qty")+t("개"," phần")+" · "+money(o.optDouble("amount")),16,false));var path=o.optJSONArray("delivery");if(path!=null)for(int j=0;j<path.length();j++){var d=path.getJSONObject(j);body.addView(text(d.optString("name")+" · "+d.optString("state")+"\nLOT "+d.optJSONArray("lots"),14,false));}if(Arrays.asList("pending","confirmed").contains(o.optString("state")))body.addView(button(t("취소 / 환불 요청","Hủy / yêu cầu hoàn tiền"),()->action(o,"cancel")));if(o.optString("state").equals("fulfilled")&&!o.optBoolean("receipt"))body.addView(button(t("인수 확인","Xác nhận đã nhận"),()->action(o,"receipt")));body.addView(button(t("이 주문 문의","Hỏi về đơn này"),()->claims(o.optInt("id"))));body.addView(button(t("다시 주문","Đặt lại"),()->{for(int k=0;k<catalog.length();k++)if(catalog.optJSONObject(k).optInt("id")==o.optInt("campaign_id")){detail(catalog.optJSONObject(k));return;}home();}));}});body.addView(button(t("새로고침","Tải lại"),this::orders));} 
  /**
   * Asks for confirmation, posts the order id with the action name and reloads orders on success.
   */
  private void action(JSONObject o,String v){new AlertDialog.Builder(this).setMessage(t("요청하시겠습니까?","Xác nhận yêu cầu?")).setNegativeButton(t("닫기","Đóng"),null).setPositiveButton("OK",(d,w)->task(()->api.post("order-action",new JSONObject().put("id",o.getInt("id")).put("action",v)),r->orders())).show();}    
  /**
   * The language button shows the name of the other language; tapping it flips and saves vi, then
   * rebuilds this screen so every label is redrawn; logout also rebuilds it to show the signed-out
   * state.
   */
  private void profile(){tab="profile";frame(t("마이 KF&O","Cá nhân KF&O"));body.addView(button(vi?"한국어":"Tiếng Việt",()->{vi=!vi;getPreferences(MODE_PRIVATE).edit().putBoolean("vi",vi).apply();profile();}));task(()->api.me(),r->{user=(JSONObject)r;body.addView(text(user.optBoolean("authenticated")?user.optString("name"):t("로그인하고 시작하세요.","Đăng nhập để bắt đầu."),22,true));if(!user.optBoolean("authenticated"))body.addView(button(t("로그인","Đăng nhập"),()->login(this::profile)));else{body.addView(button(t("고객센터 · B2B 상담","Hỗ trợ · Tư vấn B2B"),()->claims(0)));body.addView(button(t("로그아웃","Đăng xuất"),()->task(()->{api.logout();return null;},x->profile())));}body.addView(text(t("계정 삭제: 고객센터에서 요청할 수 있습니다.\n샘플 상품·AI 생성 이미지 포함. 자동 결제와 푸시는 아직 연결되지 않았습니다.","Yêu cầu xóa tài khoản qua hỗ trợ.\nCó sản phẩm mẫu và ảnh AI. Chưa kết nối thanh toán tự động/thông báo đẩy."),14,false));body.addView(button(t("웹사이트 · 이용 안내","Website · Điều khoản"),()->startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://seafood-shop.example")))));});} 
  /**
   * An order id of 0 comes from the profile screen for general inquiries; bodies under 5
   * characters are rejected locally, and after a successful post the screen is rebuilt so the list
   * reloads with the new entry.
   */
  private void claims(int orderId){frame(t("고객센터 · 식당 상담","Hỗ trợ · Nhà hàng"));EditText title=edit(t("제목","Tiêu đề"),"",false),claimBody=edit(t("문의 내용을 입력하세요","Nội dung yêu cầu"),"",false);claimBody.setSingleLine(false);claimBody.setMinLines(4);body.addView(title);body.addView(claimBody);body.addView(button(t("문의 접수","Gửi yêu cầu"),()->{if(claimBody.length()<5){error(t("5자 이상 입력해 주세요.","Nhập ít nhất 5 ký tự."));return;}task(()->api.post("claims",new JSONObject().put("title",title.getText()).put("body",claimBody.getText()).put("order_id",orderId)),r->claims(orderId));}));task(()->api.get("claims"),r->{var a=((JSONObject)r).getJSONArray("claims");for(int i=0;i<a.length();i++){var c=a.getJSONObject(i);body.addView(text(c.optString("title"),18,true));body.addView(text(c.optString("body")+"\n"+t("답변: ","Trả lời: ")+c.optString("reply"),15,false));}});} 
  @Override public void onBackPressed(){
    // Leaves the activity only from the top-level home screen; any other screen goes back to home.
    if (!subpage && tab.equals("home")) super.onBackPressed();
    else home();
  }
  @Override public void onDestroy(){
    super.onDestroy();
    // Each instance has its own executor, so it is stopped at every destroy, rotation included, and
    // shutdownNow interrupts any running work; the generation change drops results still to come.
    generation++; worker.shutdownNow();
  }
}
