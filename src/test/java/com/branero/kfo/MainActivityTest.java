/*
 * The tests launch MainActivity under Robolectric and point its Api at a ShopServer on an
 * ephemeral local port. They drive the UI only through visible text: views are found by label or
 * hint, and results are checked against the text of every TextView on screen. Server replies
 * arrive on another thread, so until polls while advancing the main looper. Dialogs are read from
 * Robolectric's latest shown dialog, and started intents from the activity's queue.
 */
package com.branero.kfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Each test drives MainActivity against a fresh shop stand-in (stubs/) on a free port of localhost.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private ShopServer shop;
  private MainActivity a;

  /**
   * Port 0 lets the OS pick a free port, which port() reports. The property is set before launch
   * because Api reads kfo.api only when it is built.
   */
  @Before public void start() throws Exception { shop = new ShopServer(0); System.setProperty("kfo.api", "http://127.0.0.1:" + shop.port() + "/api/"); }
  @After public void stop() { shop.stop(); }

  /**
   * setup runs the activity through create, start and resume. Calling launch again replaces a with
   * a new activity, which is how the tests check what survives a restart: likes, language and
   * session.
   */
  private void launch() { a = Robolectric.buildActivity(MainActivity.class).setup().get(); }
  // The worker answers on its own thread: wait for it and run what it posts to the main looper.
  private void until(BooleanSupplier c) throws Exception { for (int i = 0; i < 500 && !c.getAsBoolean(); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); } assertTrue(screen(), c.getAsBoolean()); }
  private void see(String s) throws Exception { until(() -> screen().contains(s)); }
  private List<View> views() { var out = new ArrayList<View>(); walk(a.findViewById(android.R.id.content), out); return out; }
  /**
   * Walks the tree depth-first in pre-order from the content root, so indexes used by all and
   * button follow on-screen layout order.
   */
  private void walk(View v, List<View> out) { out.add(v); if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), out); }
  private <T extends View> List<T> all(Class<T> type) { return views().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList()); }
  /**
   * Button and EditText extend TextView, so labels and field contents are part of the screen text
   * too; a check such as contains("로그인") can match a button.
   */
  private String screen() { return all(TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.joining("\n")); }
  /**
   * n counts matches from 0 in walk order, so tap("프로젝트 보기", 4) hits the fifth card's button.
   */
  private Button button(String label, int n) { return all(Button.class).stream().filter(b -> b.getText().toString().equals(label)).skip(n).findFirst().orElseThrow(() -> new AssertionError(label + " not in\n" + screen())); }
  /**
   * idle runs only tasks already due, so results that arrive over the network still need see or
   * until.
   */
  private void tap(String label, int n) { button(label, n).performClick(); shadowOf(Looper.getMainLooper()).idle(); }
  private void tap(String label) { tap(label, 0); }
  /**
   * String.valueOf turns a missing hint into "null" instead of failing; an absent field makes
   * get() throw NoSuchElementException.
   */
  private EditText field(String hint) { return all(EditText.class).stream().filter(e -> hint.equals(String.valueOf(e.getHint()))).findFirst().get(); }
  /**
   * Waits until the latest dialog is showing, so one that was shown and then dismissed does not
   * count.
   */
  private AlertDialog dialog() throws Exception { until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()); return ShadowAlertDialog.getLatestAlertDialog(); }
  /**
   * Dismissing here lets a later dialog() wait for a new dialog rather than return this one.
   */
  private String refused() throws Exception { var d = dialog(); d.dismiss(); return shadowOf(d).getMessage().toString(); }
  /**
   * Robolectric removes the intent from the queue as it returns it, so each call yields the next
   * activity start.
   */
  private Intent started() { return shadowOf(a).getNextStartedActivity(); }
  private void signIn(String password) { field("Email").setText("buyer@kfo.test"); field("비밀번호").setText(password); tap("로그인"); }

  @Test public void startsHomeAndShowsTheCatalogFailure() throws Exception {
    // With the server stopped before launch, the static home text must still appear, and the
    // failed catalog fetch must raise a dialog.
    shop.stop(); launch();
    for (String s : new String[]{"KF&O  ·  K-Farm & Ocean", "좋은 먹거리의 시작에,\n함께.", "발견", "검색", "내 주문", "마이"}) assertTrue(s, screen().contains(s));
    assertNotNull(refused());
  }

  @Test public void homeListsTheCatalogCards() throws Exception {
    launch(); see("까마우 건새우 500g");
    assertTrue(screen().contains("75% 달성 · 12일 남음") && screen().contains("45.0 / 60.0 kg · 125,000 ₫ / 500g 지퍼백") && screen().contains("120% 달성"));
    assertEquals(100, ((BitmapDrawable) all(ImageView.class).get(0).getDrawable()).getBitmap().getWidth());
  }

  @Test public void searchesByTextCategoryAndLikes() throws Exception {
    launch(); see("까마우 건새우 500g"); tap("검색"); assertTrue(screen().contains("지난 시즌 건새우"));
    field("건새우, 건오징어, 식당…").setText("건오징어"); tap("검색하기");
    assertTrue(screen().contains("햇 건오징어 예약") && screen().contains("건새우 건오징어 선물세트") && !screen().contains("까마우 건새우 500g"));
    field("건새우, 건오징어, 식당…").setText(""); all(Spinner.class).get(0).setSelection(4); tap("검색하기");
    assertEquals(1, all(ImageView.class).size()); assertTrue(screen().contains("식당용 건새우 10kg"));
    all(Spinner.class).get(0).setSelection(5); tap("검색하기"); assertTrue(screen().contains("검색 결과가 없습니다."));
    tap("발견"); see("까마우 건새우 500g"); tap("프로젝트 보기", 0); tap("♡ 찜하기"); tap("검색"); all(Spinner.class).get(0).setSelection(5); tap("검색하기");
    assertEquals(1, all(ImageView.class).size()); assertTrue(screen().contains("까마우 건새우 500g"));
  }

  @Test public void detailKeepsLikesHidesClosedOrdersAndShares() throws Exception {
    launch(); see("까마우 건새우 500g"); tap("프로젝트 보기", 0); tap("♡ 찜하기"); see("♥ 찜 취소");
    // After a relaunch, the like must still show as set.
    launch(); see("까마우 건새우 500g"); tap("프로젝트 보기", 0); assertTrue(screen().contains("♥ 찜 취소") && screen().contains("리워드 선택 · 주문"));
    // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent does.
    tap("공유하기"); Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction()); assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("까마우 건새우 500g"));
    // For i = 4 and 5, each round goes back home and opens that card, which must offer sharing but
    // no ordering.
    for (int i = 4; i < 6; i++) { a.onBackPressed(); see("지난 시즌 건새우"); tap("프로젝트 보기", i); assertTrue(screen().contains("공유하기") && !screen().contains("리워드 선택 · 주문")); }
  }

  @Test public void signInRefusesAWrongPasswordThenGoesOnToCheckout() throws Exception {
    launch(); see("까마우 건새우 500g"); tap("프로젝트 보기", 0); tap("리워드 선택 · 주문"); see("웹과 앱에서 같은 주문을 확인하세요.");
    signIn("wrong"); assertEquals("Wrong email or password.", refused());
    tap("웹에서 회원가입"); Intent web = started(); assertEquals(Intent.ACTION_VIEW, web.getAction()); assertEquals("https://seafood-shop.example/web/signup", web.getDataString());
    signIn("shrimp123"); see("주문 확인");
    // After sign-in, checkout is prefilled with the profile's address and phone.
    assertEquals("서울시 마포구 월드컵로 1", field("배송 주소").getText().toString()); assertEquals("01012345678", field("연락처").getText().toString());
  }

  @Test public void checkoutValidatesAndSavesOneOrderPerKey() throws Exception {
    launch(); tap("마이"); see("로그인하고 시작하세요."); tap("로그인"); signIn("shrimp123"); see("김민지");
    tap("발견"); see("까마우 건새우 500g"); tap("프로젝트 보기", 0); tap("리워드 선택 · 주문"); see("주문 확인");
    tap("주문 신청 저장"); assertEquals("주소·연락처와 동의를 확인하세요.", refused());
    all(CheckBox.class).get(0).setChecked(true); field("배송 주소").setText("1234"); tap("주문 신청 저장"); assertEquals("주소·연락처와 동의를 확인하세요.", refused());
    field("배송 주소").setText("하노이 1"); all(Spinner.class).get(0).setSelection(2); see("500,000 ₫");
    // Two quick clicks test that a single order comes out; the assertion below counts its rows.
    var submit = button("주문 신청 저장", 0); submit.performClick(); submit.performClick();
    see("까마우 건새우 500g · 입금 확인 전");
    // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
    // exactly the number of matches.
    assertEquals(1, screen().split("까마우 건새우 500g · 입금 확인 전", -1).length - 1); assertTrue(screen().contains("500g 지퍼백\n4개 · 500,000 ₫"));
  }

  @Test public void myOrdersCancelConfirmReceiptAndReorder() throws Exception {
    launch(); tap("내 주문"); see("웹과 앱에서 같은 주문을 확인하세요."); signIn("shrimp123"); see("배송 완료");
    assertTrue(screen().contains("까마우 건조장 · 출고\nLOT [\"CM-0412\"]"));
    // The orders list's first cancel button belongs to a pending order, which becomes cancelled.
    // The next first button belongs to a confirmed one, which becomes refund review.
    tap("취소 / 환불 요청", 0); dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); see("건새우 건오징어 선물세트 · 취소");
    tap("취소 / 환불 요청", 0); dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); see("까마우 건오징어 5미 · 환불 검토");
    // Both conditions are awaited together: the delivered row stays, and its receipt button goes
    // away.
    tap("인수 확인"); dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); until(() -> screen().contains("배송 완료") && !screen().contains("인수 확인"));
    tap("발견"); see("까마우 건새우 500g"); tap("내 주문"); see("배송 완료"); tap("다시 주문", 0); assertTrue(screen().contains("450,000 ₫ · 선물 상자"));
  }

  @Test public void claimsRefuseShortBodiesAndListNewOnes() throws Exception {
    launch(); tap("마이"); see("로그인하고 시작하세요."); tap("로그인"); signIn("shrimp123"); see("김민지");
    tap("고객센터 · B2B 상담"); see("언제 도착하나요?\n답변: 이번 주 안에 도착합니다.");
    // "견적?" has 3 characters, below the 5-character minimum, so the app refuses it.
    field("문의 내용을 입력하세요").setText("견적?"); tap("문의 접수"); assertEquals("5자 이상 입력해 주세요.", refused());
    // A new claim has an empty reply, so its row ends in "답변: " with nothing after it.
    field("제목").setText("식당 납품"); field("문의 내용을 입력하세요").setText("10kg 견적 부탁드립니다"); tap("문의 접수"); see("10kg 견적 부탁드립니다\n답변: ");
  }

  @Test public void profileSwitchesLanguageKeepsSessionAndSignsOut() throws Exception {
    launch(); tap("마이"); see("로그인하고 시작하세요."); tap("Tiếng Việt"); see("Đăng nhập để bắt đầu.");
    // The chosen language must survive a relaunch: the home and tab texts appear in Vietnamese.
    launch(); see("Cùng khởi đầu\nnhững món ngon."); assertTrue(screen().contains("Khám phá")); tap("Cá nhân"); see("Đăng nhập để bắt đầu."); tap("한국어"); see("로그인하고 시작하세요.");
    // The session must survive a relaunch; the relaunched profile still shows the user's name.
    tap("로그인"); signIn("shrimp123"); see("김민지"); launch(); tap("마이"); see("김민지");
    tap("웹사이트 · 이용 안내"); assertEquals("https://seafood-shop.example", started().getDataString());
    tap("로그아웃"); see("로그인하고 시작하세요.");
  }

  @Test public void backReturnsHomeAndLeavesFromHome() throws Exception {
    launch(); see("까마우 건새우 500g"); tap("프로젝트 보기", 0); a.onBackPressed(); assertTrue(screen().contains("좋은 먹거리의 시작에,\n함께."));
    // Back from any tab returns home without finishing the activity. Only back pressed on home
    // finishes it, as checked next.
    tap("검색"); a.onBackPressed(); tap("마이"); a.onBackPressed(); tap("내 주문"); a.onBackPressed(); assertTrue(screen().contains("좋은 먹거리의 시작에,\n함께.") && !a.isFinishing());
    a.onBackPressed(); assertTrue(a.isFinishing());
  }
}
