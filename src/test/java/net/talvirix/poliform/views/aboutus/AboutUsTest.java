/*
 * Runs on OnTheFeed, so MainActivity is already open on the loaded feed. The tests open the About
 * Us menu and from it a section page, the premises menu and premises content pages. Each page is
 * checked by waiting until every slideshow image is in, then reading the HTML last loaded into its
 * WebView. One test puts one paragraph image on disk first and expects the premises page to still
 * show both of its images.
 */
package net.talvirix.poliform.views.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import net.talvirix.poliform.OnTheFeed;
import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AboutUsTest extends OnTheFeed {

	/**
	 * Rows are matched on the exact text of their menuButtonLabel. The label itself is returned,
	 * since it is the view the tests click. An AssertionError names the missing title.
	 */
	private static View entry(View menu, String title) {
		ViewGroup list = (ViewGroup) menu.findViewById(R.id.viewAboutUsMenu);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.menuButtonLabel);
			if (label.getText().toString().equals(title))
				return label;
		}
		throw new AssertionError("no " + title);
	}

	/**
	 * The page's text, once all its images are shown.
	 */
	private static String pageShown(Activity page, int images) throws Exception {
		ViewAnimator slideshow = (ViewAnimator) page.findViewById(R.id.imageLoader);
		// Every child must be an ImageView that has a drawable. An empty slideshow passes this at
		// once, which is why the child count is asserted afterwards.
		TestContent.runUntil(() -> {
			for (int i = 0; i < slideshow.getChildCount(); i++)
				if (!(slideshow.getChildAt(i) instanceof ImageView) || ((ImageView) slideshow.getChildAt(i)).getDrawable() == null)
					return false;
			return true;
		});
		assertEquals(images, slideshow.getChildCount());
		// The shadow records the data of the last loadDataWithBaseURL call, which holds the page's
		// text.
		return shadowOf((WebView) page.findViewById(R.id.textContainer)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void sectionsOpenTheirTextAndImages() throws Exception {
		main.findViewById(R.id.btnAboutUs).performClick();
		TestContent.runUntil(() -> true);
		View menu = main.getFragmentManager().findFragmentById(R.id.container).getView();
		// The feed gives the About Us menu three sections.
		assertEquals(3, ((ViewGroup) menu.findViewById(R.id.viewAboutUsMenu)).getChildCount());

		// left before its images are in, the page starts no slideshow
		entry(menu, "La storia").performClick();
		// The page is only created and then destroyed at once. The wait still sees both images
		// added, and mHandler must stay null on the destroyed page.
		ActivityController<AboutUsSectionActivity> left = Robolectric.buildActivity(AboutUsSectionActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
		left.destroy();
		TestContent.runUntil(() -> ((ViewAnimator) left.get().findViewById(R.id.imageLoader)).getChildCount() == 2);
		assertNull(left.get().mHandler);

		entry(menu, "La storia").performClick();
		// openNext checks that the recorded intent names AboutUsSectionActivity before it builds
		// the page.
		String text = pageShown(TestContent.openNext(AboutUsSectionActivity.class), 2);
		assertTrue(text.contains("Le Origini") && text.contains("testo del paragrafo 1012"));

		entry(menu, "Le sedi").performClick();
		AboutUsPremisesMenuActivity offices = TestContent.openNext(AboutUsPremisesMenuActivity.class);
		// The premises menu lists the feed's two offices.
		assertEquals(2, ((ViewGroup) offices.findViewById(R.id.viewAboutUsMenu)).getChildCount());
		entry(offices.getWindow().getDecorView(), "Milano").performClick();
		assertTrue(pageShown(TestContent.openNext(AboutUsPremisesContentActivity.class), 2).contains("Showroom di Milano"));
	}

	@Test
	public void anOfficeImageOnDiskDoesNotStopTheOthers() throws Exception {
		// The first image of paragraph 27232 is downloaded beforehand and stored with its file and
		// downloaded flag, so one image comes from disk.
		Image first = DAL.getInstance().getAllImagesRelatedToParagraph("27232").get(0);
		first.setFile(Utils.getInstance().downloadFile(main, first.getUrl(), "images"));
		first.setDownloaded(true);
		DAL.getInstance().updateImage(first);

		main.findViewById(R.id.btnAboutUs).performClick();
		TestContent.runUntil(() -> true);
		entry(main.getFragmentManager().findFragmentById(R.id.container).getView(), "Le sedi").performClick();
		AboutUsPremisesMenuActivity offices = TestContent.openNext(AboutUsPremisesMenuActivity.class);
		entry(offices.getWindow().getDecorView(), "Parigi").performClick();
		// Two images are still required, so the one already on disk must not keep the other from
		// being loaded.
		pageShown(TestContent.openNext(AboutUsPremisesContentActivity.class), 2);
	}
}
