/*
 * Imports an XML catalogue into the DAL singleton one pull-parser event at a time. The caller
 * constructs the parser and calls setDataSourceFile. It then calls parseAllPoliform, which binds
 * the context and progress listener and prepares the DAL, and then calls parseNext until it
 * returns false. Start tags create or fill whichever element is currently open and keep it in an
 * instance field. The matching end tag usually stores that element through the DAL and clears the
 * field. Flags such as isFinishing, isADV and isCatalog mark which top-level block is open, so the
 * same tag name can feed different objects depending on that shared state.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.talvirix.poliform.dal.Brand;
import net.talvirix.poliform.dal.Catalogue;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.FinishingGroup;
import net.talvirix.poliform.dal.HomeImage;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Paragraph;
import net.talvirix.poliform.dal.ParagraphSection;
import net.talvirix.poliform.dal.Pdf;
import net.talvirix.poliform.dal.Print;
import net.talvirix.poliform.dal.PrintCategory;
import net.talvirix.poliform.dal.Product;
import net.talvirix.poliform.dal.ProductCategory;
import net.talvirix.poliform.dal.ProductGallery;
import net.talvirix.poliform.dal.ProductPart;
import net.talvirix.poliform.dal.ProductSection;
import net.talvirix.poliform.dal.Project;
import net.talvirix.poliform.dal.ProjectCategory;
import net.talvirix.poliform.dal.Video;
import net.talvirix.poliform.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds one pull parser for its lifetime. Each parseNext call consumes at least one event from it,
 * and a few branches consume more, so the fields always describe the position just reached.
 */
public class XmlFullDataParser {
	
	/**
	 * Event returned by the latest parser.next() in parseNext; nothing outside that call reads it.
	 */
	private int eventType;
	
	/**
	 * Set by parseAllPoliform and needed when a homeimage end tag queries the window manager for
	 * the screen size, so parsing must not reach that tag before parseAllPoliform has run.
	 */
	Context mContext;
	
	/**
	 * Called by increasePercentage without a null check, so it must be bound through
	 * parseAllPoliform before any counted element starts or ends.
	 */
	private ControlProcessListener controlProcessListener;
	/**
	 * A plain running count with no upper bound. It rises by one for each finishing group opened
	 * and each paragraph section, product category, contract block, advertising campaign and
	 * catalogue closed.
	 */
	private int percentage;

	/**
	 * Stays null if the factory fails in the constructor; every later method then throws
	 * NullPointerException on its first use of it.
	 */
	private XmlPullParser parser;

	/**
	 * The factory exception is printed and swallowed, so construction itself never throws even
	 * when no parser could be built.
	 */
	public XmlFullDataParser(){
		XmlPullParserFactory parserFactory;
		try{
		    parserFactory = XmlPullParserFactory.newInstance();
			parser = parserFactory.newPullParser();
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before parseAllPoliform. A parser exception here is printed and swallowed, so a bad
	 * source is only noticed when parsing starts.
	 */
	public void setDataSourceFile(String filename){
		try{
		    // Pull parsers accept feature changes only before the first next call. With namespaces
		    // off, tag names reach parseNext as written, prefixes included.
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    InputStream data = Utils.getInstance().getStreamFromXmlFile(filename);
		    // The explicit UTF-8 argument makes the parser use that encoding for the stream
		    // returned by Utils.
		    parser.setInput(data, "UTF-8");
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Consumes the whole subtree of the start tag the parser is on and leaves it on the matching
	 * end tag. Depth starts at 1 for the current element, each nested start adds one and each end
	 * removes one. For <a><b/></a> the events b-start (2), b-end (1) and a-end (0) stop the loop.
	 * Because that end tag is eaten here, parseNext never runs an end-tag branch for a skipped
	 * element.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
	
	/**
	 * Prepares a run rather than parsing everything. Returns true only when both brand lookups
	 * finish without throwing. A false result still leaves the parser advanced and the DAL
	 * initialised.
	 */
	public boolean parseAllPoliform(Context context, ControlProcessListener controlProcessListener) throws XmlPullParserException, IOException{
		boolean result = false;
        mContext = context;
        // After setInput the parser sits on START_DOCUMENT, and this next moves onto the first
        // tag. The root element's start tag is therefore never handled by parseNext.
        parser.next();
        // Progress restarts from zero for each run, while contractOrder and the other element
        // fields keep whatever an earlier run left in them.
        percentage = 0;
        this.controlProcessListener = controlProcessListener;
        // The DAL must be initialised before any parseNext call writes to it.
        DAL.getInstance().initContext(context, false);
        DAL.getInstance().resetVersion();
        // Only the brand lookups are guarded here; exceptions from next, initContext or
        // resetVersion reach the caller.
        try{
            poliformBrand = DAL.getInstance().getBrand("poliform");
            contractBrand = DAL.getInstance().getBrand("poliformcontract");
            result = true;
        }catch(Exception e){
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Questa funzione riconosce i tag della struttura xml e si occupa di comandare l'uso dell'interfaccia al database e
	 * memorizzare le strutture principali presenti nel file XML.
	 * @return false quando il documento e' terminato
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	ParagraphSection sottosezionechisiamo = null;
	/**
	 * Open office-list section. Office tags are ignored unless it is set, and its end tag saves
	 * and clears it.
	 */
	ParagraphSection sedi = null;
	/**
	 * Open office. It is saved only if sedi is still open at its end tag, which also makes sedi
	 * its parent.
	 */
	ParagraphSection sede = null;
	/**
	 * Shared by two flows: a paragraph inside the sottosezionechisiamo section, and a per-image
	 * placeholder that each office gallery element builds. Both are saved and cleared by their own
	 * end tags.
	 */
	Paragraph paragrafo = null;
	/**
	 * Paragraph that carries the open office's description text. It is created by the descrizione
	 * tag and stored when the office closes.
	 */
	Paragraph descrizione = null;
	/**
	 * Image of the gallery element being read; the galleryEl end tag always clears it.
	 */
	Image galleryEl = null;
	HomeImage homeImage = null;
	/**
	 * Candidates for one homeimage. It is replaced at each homeimage start and filled only by
	 * backgrounds aimed at Android, and one entry is chosen at the end tag.
	 */
	ArrayList<HomeImage> homeImages = new ArrayList<HomeImage>();
	/**
	 * Non-null only inside a product list tag. Category and product tags outside such a list are
	 * ignored, and its value becomes the product's brand relation.
	 */
	String productBrand = null;
	/**
	 * Read by prodottoproduct for the category identifier, so a product outside an open category
	 * throws NullPointerException.
	 */
	ProductCategory productCategory = null;
	/**
	 * Open product. While it is set, descrizione, fields, relatedEl and the section tags attach
	 * data to it.
	 */
	Product prodotto = null;
	/**
	 * Acts as the marker for the contract block. tipologia, realizzazioneprojects and project
	 * gallery images require it, and it also disables the product-section handling inside fields.
	 */
	Product productContract = null;
	ProductGallery productGallery = null;
	/**
	 * Open technical-description section. A fields tag inside it turns numbered attributes into
	 * its HTML text.
	 */
	ProductSection descrizioneTecnicaSection = null;
	/**
	 * Dimension section being read. It is saved at its start, so fields inside it only add drawing
	 * images.
	 */
	ProductSection dimensioniSection = null;
	ProductSection multiProductSection = null;
	/**
	 * Title, id and reserved position of the open datasheet, kept until its end tag decides
	 * whether a grouping section is built.
	 */
	String dataSheetTitle = null;
    String dataSheetID = null;
	/**
	 * Running section position within one product. Each product start resets it to 1, so the first
	 * section that increments it gets 2.
	 */
	int sectionsCounter;
	/**
	 * Counts dimension sections since the last datasheet start or technical-description end. A
	 * grouping section is built only when it exceeds 1.
	 */
	int dimensioniCiclo = 0;
	/**
	 * Numbers paragraphs within one sottosezionechisiamo section; each section start resets it to
	 * 0.
	 */
	int parCounter = 0;
	ProductPart part = null;
	/**
	 * Open project category. Project fields read its identifier, so it must still be set when a
	 * project's fields tag arrives.
	 */
	ProjectCategory projectCategory = null;
	Project project = null;
	/**
	 * True between finishing start and end tags. The gallery element, fields and relatedEl tags
	 * only build finishing data while it is set.
	 */
	boolean isFinishing = false;
	/**
	 * Priority from the group's priorita attribute times 1000000, or 0 until one is read.
	 */
	int mainGroupPriority;
	/**
	 * Base position added to each finishing group's own pos. It is recomputed at each
	 * gruppodifiniture start and again when the group's fields carry priorita.
	 */
	int mainGroupPosition = 0;
	Finishing tessutoFabric = null;
	Finishing pelleLeather = null;
	FinishingGroup photogallerysolominiatura = null;
	FinishingGroup pelliLeathers = null;
	FinishingGroup tessutiFabrics = null;
	/**
	 * Must hold an integer string, since calculatemainGroupPosition parses it; a group without a
	 * numeric id throws NumberFormatException.
	 */
	String lastFinishingGroupId = null;
	/**
	 * Null until the first gruppodifiniture, which replaces it with an empty list each time. A
	 * relatedEl inside finishing must therefore come after a group start. Leather, fabric and
	 * gallery groups opened later link to every id collected so far.
	 */
	ArrayList<String> relatedProductPartsIDs = null;
	/**
	 * Entries of the form key|value for the open fabric or leather. A new list is made at each of
	 * its fields tags and joined at the fields end tag.
	 */
	ArrayList<String> features = new ArrayList<String>();
	/**
	 * Image names gathered by dropdownimage for the open fabric; it is reset and joined alongside
	 * features.
	 */
	ArrayList<String> maintenance = new ArrayList<String>();
	/**
	 * Identifiers of the dimension sections inside the current datasheet, linked under the
	 * grouping section when one is built.
	 */
	ArrayList<String> sottosezioni = new ArrayList<String>();
	/**
	 * Counts gallery elements inside the open fabric or leather. The first one also supplies the
	 * finishing's own thumbnail.
	 */
	int galleryElCounter = 0;
    /**
     * Brand records looked up by parseAllPoliform.
     */
    Brand poliformBrand = null;
    Brand contractBrand = null;
    /**
     * Brand flags for prints and catalogues. They change only at a fields tag that carries the
     * first brand attribute, so they otherwise carry over from the last such tag.
     */
    boolean isPoliform = false;
    boolean isContract = false;
    /**
     * Id and order read at the homeimage start and copied into each Android background candidate.
     */
    String homeImageId;
    int homeImageOrder;
    /**
     * True between adv start and end tags. Gallery elements become prints only while it is set.
     */
    boolean isADV = false;
    PrintCategory printCategory = null;
    /**
     * True between catalog start and end tags. A cataloghicatalogues tag creates a catalogue only
     * while it is set.
     */
    boolean isCatalog = false;
    Catalogue catalogue = null;
    /**
     * Position reserved for the datasheet's grouping section, taken from sectionsCounter when the
     * datasheet opens.
     */
    int dataSheetPosition = -1;

	/**
	 * Consumes one event and returns false only at END_DOCUMENT. Most branches read only
	 * attributes, but descrizione and the skipped tags move the parser further. Numeric attributes
	 * go through Integer.parseInt, so a missing or non-numeric value throws an unchecked
	 * NumberFormatException out of this call.
	 */
	public boolean parseNext() throws IOException, XmlPullParserException{
        eventType = parser.next();
		boolean result = true;
		switch (eventType) {
		case XmlPullParser.END_DOCUMENT:
			result = false;
			break;

		case XmlPullParser.START_DOCUMENT:
			break;
			
		case XmlPullParser.START_TAG:
			// Names are compared case-insensitively. A tag that matches no branch is traced and
			// ignored, but its children are still visited by later calls.
			String name = parser.getName();
			Utils.getInstance().Trace("Elaboro <" + name + ">");
			if(name.equalsIgnoreCase("productscontract")){
				productContract = new Product();
			}
			/* HOMEIMAGES: un tag iniziale per la lista di immagini, il tag "homeimage" per le immagini diverse
			 * per risoluzione diversa della stessa home (riconosciute dall'attributo "id" o "order") e le tag "background"
			 * corrispondenti alle immagini separate per sistema */
			else if(name.equalsIgnoreCase("homeimages")){
			}
			else if(name.equalsIgnoreCase("homeimage")){
				// A fresh list per homeimage keeps candidates of different home entries apart. The
				// order attribute is required and must be an integer.
				homeImages = new ArrayList<HomeImage>();
				homeImageId = parser.getAttributeValue(null, "id");
				homeImageOrder = Integer.parseInt(parser.getAttributeValue(null, "order"));
			}
			else if(name.equalsIgnoreCase("background")){
				// A background without a target attribute throws NullPointerException here, and
				// backgrounds for other targets are dropped.
				if(parser.getAttributeValue(null, "target").equalsIgnoreCase("Android")){
					homeImage = new HomeImage();
					homeImage.setIdentifier(homeImageId);
					homeImage.setPosition(homeImageOrder);
					// w and h become the resolution that the homeimage end tag compares with the
					// screen size.
					homeImage.setResolution(Integer.parseInt(parser.getAttributeValue(null, "w")), Integer.parseInt(parser.getAttributeValue(null, "h")));
					String imgUrl = parser.getAttributeValue(null, "url");
					homeImage.setImageUrl(imgUrl);
					Image img = new Image("",false, imgUrl, "", false, Integer.parseInt(parser.getAttributeValue(null, "pos")));
					homeImage.setImage(img);
					homeImages.add(homeImage);
				}
			}
			/* SOTTOSEZIONI: un tag contenitore e un tag per identificare il paragrafo di carattere generale */
			else if(name.equalsIgnoreCase("sottosezionechisiamo")){
				// Fields start at null; the paragraph, fields and end-tag branches only act on it
				// while it is set.
				sottosezionechisiamo = new ParagraphSection();
				sottosezionechisiamo.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
				sottosezionechisiamo.setIdentifier(parser.getAttributeValue(null, "id"));
				sottosezionechisiamo.setTitle(parser.getAttributeValue(null, "tit"));
				parCounter = 0;
			}
			/* PARAGRAFI: paragrafi contenuti in una sottosezione, numerati in ordine di lettura */
			else if(name.equalsIgnoreCase("paragrafo")){
				// Paragraphs outside an open sottosezionechisiamo section are ignored.
				if(sottosezionechisiamo != null){
					paragrafo = new Paragraph();
					paragrafo.setIdentifier(parser.getAttributeValue(null, "id"));
					paragrafo.setTitle(parser.getAttributeValue(null, "tit"));
					// The pre-increment numbers paragraphs 1, 2, 3 in document order within the
					// section.
					paragrafo.setPosition(++parCounter);
					paragrafo.setParagraphSectionIdentifier(sottosezionechisiamo.getIdentifier());
					
					String imageUrl = parser.getAttributeValue(null, "img1");
					
					// The image is only registered with the DAL here. The paragraph refers to it
					// through the URL, which is stored even when null or empty.
					if(imageUrl != null && imageUrl.length() > 0){
						Image im = new Image();
						im.setDownloaded(false);
						im.setIsThumb(false);
						im.setUrl(imageUrl);
						im.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
						DAL.getInstance().addImage(im);
					}
					paragrafo.setImageUrl(imageUrl);
				}
			}
			/*
			 * Testo descrittivo: assegnato al paragrafo, alla sede, al prodotto o alla campagna pubblicitaria correnti */
			else if(name.equalsIgnoreCase("descrizione")){
				// next moves to the text after the start tag, with its entity references and
				// comments resolved into one piece, and that text is consumed here. The next
				// parseNext call therefore starts after it. The same text is copied to every
				// current owner: paragraph, office, product and advertising category.
				parser.next();
				String t = parser.getText();
				if(paragrafo != null){
					paragrafo.setText(t);
				}
				// Office text goes into a new Paragraph titled after the office rather than into
				// the office itself, and it is saved when the office closes.
				if(sede != null){
					descrizione = new Paragraph();
					descrizione.setText(t);
					descrizione.setTitle(sede.getTitle());
					descrizione.setParagraphSectionIdentifier(sede.getIdentifier());
				}
				if(prodotto != null){
					prodotto.setText(t);
				}
                // Campaign text is kept only inside an adv block.
                if(isADV && printCategory != null){
                    printCategory.setText(t);
                }

			}
			/* Tag che riempie i dati dell'elemento corrente, gli attributi letti dipendono
			 * dal contesto in cui si trova */
			else if(name.equalsIgnoreCase("fields")){
				
				/*
				 * Marchi a cui appartiene l'elemento: "poliform", "poliformcontract" o "contract" con valore "true"
				 **/
				String attrPoliform = parser.getAttributeValue(null, "poliform");
                // The contract flag is recomputed only alongside the first brand flag, so a tag
                // carrying only a contract attribute changes neither flag.
                if(attrPoliform != null) {
                    String attrContract = parser.getAttributeValue(null, "poliformcontract");
                    String attrContract2 = parser.getAttributeValue(null, "contract");
                    isPoliform = (attrPoliform != null && attrPoliform.equalsIgnoreCase("true"));
                    // Either of the two contract attribute names set to true marks the contract
                    // brand.
                    isContract = ((attrContract != null && attrContract.equalsIgnoreCase("true"))
                            || (attrContract2 != null && attrContract2.equalsIgnoreCase("true")));
                }
                // Runs for any fields tag while a project is open, and reads projectCategory,
                // which must still be set.
                if(project != null){
                    project.setText(parser.getAttributeValue(null, "dprog"));
                    project.setArchitect(parser.getAttributeValue(null, "prog"));
                    project.setBuilder(parser.getAttributeValue(null, "socRea"));
                    project.setDesigner(parser.getAttributeValue(null, "interiorDecoration"));
                    project.setPhotographer(parser.getAttributeValue(null, "foto"));
                    project.setProjectCategoryIdentifier(projectCategory.getIdentifier());
                    String year = parser.getAttributeValue(null, "areal");
                    // A missing or empty year defaults to -1. Any other value must be an integer
                    // once trimmed.
                    if (year == null || year.length() == 0)
                        year = "-1";
                    project.setYear(Integer.parseInt(year.trim()));
                    project.setLocation(parser.getAttributeValue(null, "loc"));
                    // contractOrder gives projects positions 1, 2, 3 in document order across the
                    // whole file.
                    project.setPosition(contractOrder++);
					String youtubeRealizzazione = parser.getAttributeValue(null, "videoYoutubeRealizzazione");
					// A video record and its project link are created only when the attribute is
					// present and non-empty.
					if(youtubeRealizzazione != null && youtubeRealizzazione.length() >0) {
						Video video = new Video();

						video.setDownloaded(false);
						video.setYoutubeId(youtubeRealizzazione);
						DAL.getInstance().addVideo(video);
						DAL.getInstance().setProjectVideoRelation(project,youtubeRealizzazione);
					}
                }
                // The paragraph gets the video attribute's value, which may be null when the
                // attribute is absent.
                if(sottosezionechisiamo != null){
                    if(paragrafo != null){
                        paragrafo.setYoutubeId(parser.getAttributeValue(null, "video"));
                    }
                }

                // The office address is appended to the description title. Title T and indCom A
                // give T<br/>A, and a missing indCom appends the text null.
                if(descrizione != null){
                    if(sede != null){
                        if(sedi != null){
                            descrizione.setTitle(descrizione.getTitle()+"<br/>"+parser.getAttributeValue(null, "indCom"));
                        }
                    }
                }
                if(prodotto != null){
                    // Product-level attributes are read only when no section, project or contract
                    // element is open, so nested fields tags leave the product untouched.
                    if(descrizioneTecnicaSection == null && dimensioniSection == null && multiProductSection == null && project == null && productContract == null && projectCategory == null){
                        // A missing year defaults to 1000, but an empty or non-numeric value
                        // throws NumberFormatException.
                        String year = parser.getAttributeValue(null, "year");
                        if(year == null)
                            year = "1000";
                        prodotto.setYear(Integer.parseInt(year.trim()));
                        String pdfUrl = parser.getAttributeValue(null,"pdfprodotto");
                        // The product keeps the PDF URL and a download record is registered with
                        // the DAL.
                        if(pdfUrl != null&& pdfUrl.length() > 0){
							prodotto.setPdfUrl(pdfUrl);
                            Pdf pdf = new Pdf();
                            pdf.setDownloaded(false);
                            pdf.setUrl(pdfUrl);
                            DAL.getInstance().addPdf(pdf);
                        }
                    }
					//sezione "descrizione tecnica" del prodotto
                    if(descrizioneTecnicaSection != null && productContract == null && projectCategory == null){
						String fieldsDesciptions = "";
						for(int tecCount=1;tecCount<=MAX_TEC_DESC;tecCount++){
							String fieldName = parser.getAttributeValue(null, "lab"+tecCount);
							String fieldType = parser.getAttributeValue(null,"testo"+tecCount);
							if(fieldType != null && fieldType.length() > 0 && fieldName != null && fieldName.length() > 0){
								fieldsDesciptions += "<h1><font face='serif'><i>"+fieldName+"</i></font></h1><p><font face='serif'><i>"+fieldType+"</i></font></p>";
							}
						}
						descrizioneTecnicaSection.setText(fieldsDesciptions);
                    }
					//sezione dimensioni
                    if(dimensioniSection != null && productContract == null && projectCategory == null){
						String disegnoTensico;
						for(int disegniTecCount=1;disegniTecCount<=MAX_TEC_DRW;disegniTecCount++){
							disegnoTensico = parser.getAttributeValue(null, "imgDisegniTecnici"+disegniTecCount);
							if(disegnoTensico != null && disegnoTensico.length() > 0) {
								Image im = new Image();
								im.setDownloaded(false);
								im.setIsThumb(false);
								im.setUrl(disegnoTensico);
								DAL.getInstance().addImage(im);
								DAL.getInstance().setProductSectionImageRelation(dimensioniSection, im);

							}
						}
                    }
					if(multiProductSection != null && dimensioniSection != null && productContract == null && projectCategory == null){
						String disegnoTensico;
						for(int disegniTecCount=1;disegniTecCount<=MAX_TEC_DRW;disegniTecCount++){
							disegnoTensico = parser.getAttributeValue(null, "imgDisegniTecnici"+disegniTecCount);
							if(disegnoTensico != null && disegnoTensico.length() > 0) {
								Image im = new Image();
								im.setDownloaded(false);
								im.setIsThumb(false);
								im.setUrl(disegnoTensico);
								DAL.getInstance().addImage(im);
								DAL.getInstance().setProductSectionImageRelation(dimensioniSection, im);

							}
						}
					}
                }
                // Inside a finishing block the same fields tag can set group priority and collect
                // fabric or leather features, depending on which element is open.
                if(isFinishing){
                    // Priority is read only from the group's own fields, before any fabric,
                    // leather or thumbnail gallery opens. With priorita 3 and group id 12 the base
                    // becomes (1000000 + 3000000 - 12) * 100 = 399998800.
                    if(photogallerysolominiatura == null && pelleLeather == null && tessutoFabric == null){
                        String pri = parser.getAttributeValue(null, "priorita");
                        if(pri != null && pri.length() > 0){
                            mainGroupPriority = Integer.parseInt(pri) * 1000000;
                            mainGroupPosition = calculatemainGroupPosition(mainGroupPriority, lastFinishingGroupId);
                        }
                    }

                    if(tessutiFabrics != null){
                        if(tessutoFabric != null){
                            // Resetting features, maintenance and the gallery counter here ties
                            // them to this fabric. Values from an earlier fabric never leak into
                            // its joined string.
                            features = new ArrayList<String>();
                            maintenance = new ArrayList<String>();
                            galleryElCounter = 0;

                            // Only non-empty attributes are kept, each stored as its attribute
                            // name, a bar and the value.
                            String tmp = parser.getAttributeValue(null, "tip");
                            if(tmp != null && tmp.length() > 0)
                                features.add("tip|"+tmp);

                            tmp = parser.getAttributeValue(null, "comp");
                            if(tmp != null && tmp.length() > 0)
                                features.add("comp|"+tmp);

                            tmp = parser.getAttributeValue(null, "catt");
                            if(tmp != null && tmp.length() > 0)
                                features.add("catt|"+tmp);

                            tmp = parser.getAttributeValue(null, "resLuc");
                            if(tmp != null && tmp.length() > 0)
                                features.add("resLuc|"+tmp);

                            tmp = parser.getAttributeValue(null, "resAbra");
                            if(tmp != null && tmp.length() > 0)
                                features.add("resAbra|"+tmp);
                        }
                    }

                    if(pelliLeathers != null){
                        if(pelleLeather != null){
                            // Same reset as for fabrics, with the leather-specific attribute
                            // names.
                            features = new ArrayList<String>();
                            maintenance = new ArrayList<String>();
                            galleryElCounter = 0;

                            String tmp = parser.getAttributeValue(null, "qual");
                            if(tmp != null && tmp.length() > 0)
                                features.add("qual|"+tmp);

                            tmp = parser.getAttributeValue(null, "prove");
                            if(tmp != null && tmp.length() > 0)
                                features.add("prove|"+tmp);

                            tmp = parser.getAttributeValue(null, "conc");
                            if(tmp != null && tmp.length() > 0)
                                features.add("conc|"+tmp);

                            tmp = parser.getAttributeValue(null, "tint");
                            if(tmp != null && tmp.length() > 0)
                                features.add("tint|"+tmp);

                            tmp = parser.getAttributeValue(null, "grana");
                            if(tmp != null && tmp.length() > 0)
                                features.add("grana|"+tmp);

                            tmp = parser.getAttributeValue(null, "smerigli");
                            if(tmp != null && tmp.length() > 0)
                                features.add("smerigli|"+tmp);

                            tmp = parser.getAttributeValue(null, "rifinit");
                            if(tmp != null && tmp.length() > 0)
                                features.add("rifinit|"+tmp);

                            tmp = parser.getAttributeValue(null, "spessore");
                            if(tmp != null && tmp.length() > 0)
                                features.add("spessore|"+tmp);

                            tmp = parser.getAttributeValue(null, "dimension");
                            if(tmp != null && tmp.length() > 0)
                                features.add("dimension|"+tmp);

                            tmp = parser.getAttributeValue(null, "cat");
                            if(tmp != null && tmp.length() > 0)
                                features.add("cat|"+tmp);

                        }
                    }
                }
                // The catalogue gets the PDF only when pdfDownload is non-empty, and it gets a
                // brand link for each brand flag that is set.
                if(isCatalog){
                    if(catalogue != null){
                        String pdfUrl = parser.getAttributeValue(null, "pdfDownload");
						Utils.getInstance().Trace("fields catalogo");
                        if(pdfUrl != null && pdfUrl.length() > 0){
                            Pdf catalogPdf = new Pdf();
                            catalogPdf.setDownloaded(false);
                            catalogPdf.setUrl(pdfUrl);
							Utils.getInstance().Trace("pdf catalogo = "+pdfUrl);
                            DAL.getInstance().addPdf(catalogPdf);
                            catalogue.setPdfUrl(pdfUrl);
                        }
                        if(isPoliform)
                            DAL.getInstance().setCatalogueBrandRelation(catalogue.getIdentifier(), "poliform");
                        if(isContract)
                            DAL.getInstance().setCatalogueBrandRelation(catalogue.getIdentifier(), "poliformcontract");
                    }
                }
			}else if(name.equalsIgnoreCase("dropdownimage")){
                // Only fabrics gather these names, and only while their fields tag is open,
                // because the fields end tag is where they are joined.
                if(tessutiFabrics != null){
                    if(tessutoFabric != null){
						String tmpMaint = parser.getAttributeValue(null, "img");
						if(tmpMaint != null && tmpMaint.length() > 0){
							// The URL is passed through Utils.getLastPart with the .jpg text
							// removed. A missing or empty img is still added as null or empty.
							tmpMaint = Utils.getInstance().getLastPart(tmpMaint);
							tmpMaint = tmpMaint.replace(".jpg","");
						}
                        maintenance.add(tmpMaint);
                    }
                }
			}
			else if(name.equalsIgnoreCase("sedi")){
				// The pos attribute is required and must be an integer.
				sedi = new ParagraphSection();
				sedi.setIdentifier(parser.getAttributeValue(null, "id"));
				sedi.setTitle(parser.getAttributeValue(null, "tit"));
				sedi.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
			}
			else if(name.equalsIgnoreCase("sede")){
				// An office tag outside an open office list is ignored.
				if(sedi != null){
					sede = new ParagraphSection();
					sede.setIdentifier(parser.getAttributeValue(null, "id"));
					sede.setTitle(parser.getAttributeValue(null, "tit"));
					sede.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
				}
			}
			/*
			 * galleryEl: elemento di galleria di una sede, di un prodotto, di un progetto,
			 * di una finitura o di una campagna pubblicitaria
			 */
			else if(name.equalsIgnoreCase("galleryEl")){
				// Each office gallery element builds a placeholder paragraph keyed by the office
				// id and links the image now. Both are stored at the galleryEl end tag, and this
				// overwrites any open paragraph.
				if(sede != null && sedi != null){
					paragrafo = new Paragraph();
					paragrafo.setIdentifier(sede.getIdentifier());
					paragrafo.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
					paragrafo.setParagraphSectionIdentifier(sede.getIdentifier());
					galleryEl = new Image();
					galleryEl.setDownloaded(false);
					galleryEl.setUrl(parser.getAttributeValue(null, "img1"));
					DAL.getInstance().setParagraphImageRelation(paragrafo, galleryEl);
				}
				// Product gallery images come from img2 only; an element without it adds nothing
				// to the gallery.
				if(productGallery != null){
					String imageUrl = parser.getAttributeValue(null, "img2");
					if(imageUrl != null && imageUrl.length() > 0){
						galleryEl = new Image();
						galleryEl.setDownloaded(false);
						galleryEl.setUrl(imageUrl);
						galleryEl.setCaption(parser.getAttributeValue(null, "tit"));
						galleryEl.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
						DAL.getInstance().addImage(galleryEl);
						DAL.getInstance().setProductGalleryImageRelation(productGallery, galleryEl);
					}
				}
				/*CONTRACT xml*/
				if(productContract != null){
					if(project != null){
						if(projectCategory != null){
							String imageUrl = parser.getAttributeValue(null, "img2");
							if(imageUrl != null && imageUrl.length() > 0){
								galleryEl = new Image();
								galleryEl.setDownloaded(false);
								galleryEl.setUrl(imageUrl);
								galleryEl.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
								DAL.getInstance().addImage(galleryEl);
								DAL.getInstance().setProjectImageRelation(project, galleryEl);
							}
						}
					}
				}
                if(isFinishing){
                    // Each element of a thumbnail-only gallery becomes its own Finishing in that
                    // group. Its thumb and full images share its position and title.
                    if(photogallerysolominiatura != null){
                        Finishing finishing = new Finishing();
                        finishing.setIdentifier(parser.getAttributeValue(null, "gal_id"));
                        finishing.setTitle(parser.getAttributeValue(null, "tit"));
                        finishing.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                        finishing.setFinishingGroupIdentifier(photogallerysolominiatura.getIdentifier());
                        DAL.getInstance().addFinishing(finishing);
                        DAL.getInstance().setFinishingFinishingGroupRelation(photogallerysolominiatura, finishing);

                        String thumbUrl = parser.getAttributeValue(null, "img1");
                        if(thumbUrl != null && thumbUrl.length() > 0){
                            Image finishingThumb = new Image();
                            finishingThumb.setIsThumb(true);
                            finishingThumb.setDownloaded(false);                            
                            finishingThumb.setUrl(thumbUrl);
                            finishingThumb.setPosition(finishing.getPosition());
                            finishingThumb.setCaption(finishing.getTitle());
                            DAL.getInstance().addImage(finishingThumb);
                            DAL.getInstance().setFinishingImageRelation(finishing, finishingThumb);

                        }
                        String fullUrl = parser.getAttributeValue(null, "img2");
                        if(fullUrl != null && fullUrl.length() > 0){
                            Image finishingImage = new Image();
                            finishingImage.setIsThumb(false);
                            finishingImage.setDownloaded(false);
                            finishingImage.setUrl(fullUrl);
                            finishingImage.setCaption(finishing.getTitle());
                            finishingImage.setPosition(finishing.getPosition());
                            DAL.getInstance().addImage(finishingImage);
                            DAL.getInstance().setFinishingImageRelation(finishing, finishingImage);
                        }
                    }
                    // The first gallery element's thumbnail also becomes the fabric's own
                    // thumbnail. Every element also becomes a child Finishing whose id prefixes
                    // gal_id with f, so gal_id 42 gives f42.
                    if(tessutoFabric != null){
                        galleryElCounter++;
                        if(galleryElCounter == 1){
                            String thumbUrl = parser.getAttributeValue(null, "img1");
                            if(thumbUrl != null && thumbUrl.length() > 0){
                                Image finishingThumb = new Image();
                                finishingThumb.setIsThumb(true);
                                finishingThumb.setDownloaded(false);
                                finishingThumb.setUrl(thumbUrl);
                                finishingThumb.setCaption(parser.getAttributeValue(null, "tit"));
                                finishingThumb.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                                DAL.getInstance().addImage(finishingThumb);
                                DAL.getInstance().setFinishingImageRelation(tessutoFabric, finishingThumb);

                            }
                        }
                        
                        Finishing finishing = new Finishing();
                        finishing.setIdentifier("f"+parser.getAttributeValue(null, "gal_id"));
                        finishing.setTitle(parser.getAttributeValue(null, "tit"));
                        finishing.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                        finishing.setFinishingGroupIdentifier(tessutoFabric.getIdentifier());

                        String thumbUrl = parser.getAttributeValue(null, "img1");
                        if(thumbUrl != null && thumbUrl.length() > 0){
                            Image finishingThumb = new Image();
                            finishingThumb.setIsThumb(true);
                            finishingThumb.setDownloaded(false);
                            finishingThumb.setUrl(thumbUrl);
                            finishingThumb.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                            finishingThumb.setCaption(parser.getAttributeValue(null, "tit")); 
                            DAL.getInstance().addImage(finishingThumb);
                            DAL.getInstance().setFinishingImageRelation(finishing, finishingThumb);
                        }
                        String fullUrl = parser.getAttributeValue(null, "img2");
                        if(fullUrl != null && fullUrl.length() > 0){
                            Image finishingImage = new Image();
                            finishingImage.setIsThumb(false);
                            finishingImage.setDownloaded(false);
                            finishingImage.setUrl(fullUrl);
                            finishingImage.setCaption(parser.getAttributeValue(null, "tit"));
                            finishingImage.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                            DAL.getInstance().addImage(finishingImage);
                            DAL.getInstance().setFinishingImageRelation(finishing, finishingImage);
                        }

                        // The child is saved and linked to the fabric at once, while the fabric
                        // itself is saved only at its end tag.
                        DAL.getInstance().addFinishing(finishing);
                        DAL.getInstance().setFinishingFinishingRelation(tessutoFabric, finishing);
                    }
                    // Mirrors the fabric case: the first element's thumbnail goes to the leather,
                    // and each element becomes a child finishing prefixed with f.
                    if(pelleLeather != null){
                        galleryElCounter++;
                        if(galleryElCounter == 1){
                            String thumbUrl = parser.getAttributeValue(null, "img1");
                            if(thumbUrl != null && thumbUrl.length() > 0){
                                Image finishingThumb = new Image();
                                finishingThumb.setIsThumb(true);
                                finishingThumb.setDownloaded(false);
                                finishingThumb.setUrl(thumbUrl);
                                finishingThumb.setCaption(parser.getAttributeValue(null, "tit"));
                                finishingThumb.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                                DAL.getInstance().addImage(finishingThumb);
                                DAL.getInstance().setFinishingImageRelation(pelleLeather, finishingThumb);

                            }
                        }
                        Finishing finishing = new Finishing();
                        finishing.setIdentifier("f"+parser.getAttributeValue(null, "gal_id"));
                        finishing.setTitle(parser.getAttributeValue(null, "tit"));
                        finishing.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                        finishing.setFinishingGroupIdentifier(pelleLeather.getIdentifier());

                        String thumbUrl = parser.getAttributeValue(null, "img1");
                        if(thumbUrl != null && thumbUrl.length() > 0){
                            Image finishingThumb = new Image();
                            finishingThumb.setIsThumb(true);
                            finishingThumb.setDownloaded(false);
                            finishingThumb.setUrl(thumbUrl);
                            finishingThumb.setCaption(parser.getAttributeValue(null, "tit"));
                            finishingThumb.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                            DAL.getInstance().addImage(finishingThumb);
                            DAL.getInstance().setFinishingImageRelation(finishing, finishingThumb);
                        }
                        String fullUrl = parser.getAttributeValue(null, "img2");
                        if(fullUrl != null && fullUrl.length() > 0){
                            Image finishingImage = new Image();
                            finishingImage.setIsThumb(false);
                            finishingImage.setDownloaded(false);
                            finishingImage.setUrl(fullUrl);
                            finishingImage.setCaption(parser.getAttributeValue(null, "tit"));
                            finishingImage.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                            DAL.getInstance().addImage(finishingImage);
                            DAL.getInstance().setFinishingImageRelation(finishing, finishingImage);
                        }

                        DAL.getInstance().addFinishing(finishing);
                        DAL.getInstance().setFinishingFinishingRelation(pelleLeather, finishing);
                    }
                }
                // Each gallery element in an open campaign becomes a Print. The current brand
                // flags decide its brand links, and img1 and img2 supply its thumbnail and full
                // image.
                if(isADV){
                    if(printCategory != null){
                        Print print = new Print();

                        print.setIdentifier(parser.getAttributeValue(null, "gal_id"));
                        print.setTitle(parser.getAttributeValue(null, "tit"));
                        print.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                        print.setPrintCategoryIdentifier(printCategory.getIdentifier());
                        if(isPoliform)
                            DAL.getInstance().setPrintBrandRelation(print, "poliform");
                        if(isContract)
                            DAL.getInstance().setPrintBrandRelation(print, "poliformcontract");
                        String thumbUrl = parser.getAttributeValue(null, "img1");
                        if(thumbUrl != null && thumbUrl.length() > 0){
                            Image printThumb = new Image();
                            printThumb.setUrl(thumbUrl);
                            printThumb.setIsThumb(true);
                            printThumb.setDownloaded(false);
                            printThumb.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                            print.setThumbUrl(thumbUrl);
                            DAL.getInstance().addImage(printThumb);
                            DAL.getInstance().setPrintImageRelation(print,printThumb);
                        }
                        String imageUrl = parser.getAttributeValue(null, "img2");

                        if(imageUrl != null && imageUrl.length() > 0){
                            Image printImage = new Image();
                            printImage.setUrl(imageUrl);
                            printImage.setIsThumb(false);
                            printImage.setDownloaded(false);
                            printImage.setCaption(print.getTitle());
                            printImage.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                            print.setImageUrl(imageUrl);
                            DAL.getInstance().addImage(printImage);
                            DAL.getInstance().setPrintImageRelation(print, printImage);
                        }

                        DAL.getInstance().addPrint(print);
                    }
                }
			}
			else if(name.equalsIgnoreCase("productspoliform")){
				// Both product list tags store the same brand identifier on their products.
				productBrand = "poliform";
			}
			else if(name.equalsIgnoreCase("productsvarenna")){
				productBrand = "poliform";
			}
			/*
			 * `categoria`:
			 * * pos
			 * * tit
			 * * id
			 * * img1
			 */
			else if(name.equalsIgnoreCase("categoriacategory")){
				// Categories are kept only inside a product list. The thumbnail is registered
				// here, and the category is saved at its end tag.
				if(productBrand != null){
					productCategory = new ProductCategory();
					productCategory.setIdentifier(parser.getAttributeValue(null, "id"));
					productCategory.setTitle(parser.getAttributeValue(null, "tit"));
					productCategory.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
					String thumbUrl = parser.getAttributeValue(null, "img1");
					if(thumbUrl != null && thumbUrl.length() > 0){
						Image im = new Image();
						im.setDownloaded(false);
						im.setIsThumb(true);
						im.setPosition(productCategory.getPosition());
						im.setUrl(thumbUrl);
						productCategory.setThumbUrl(thumbUrl);
						DAL.getInstance().addImage(im);
					}
				}
			}
			/*
			 * `prodotto`:
			 * * id
			 * * tit
			 * * pos
			 * * img1
			 * * img2
			 */
			else if(name.equalsIgnoreCase("prodottoproduct")){
				// Requires an open category. It resets sectionsCounter, so section positions
				// restart for every product.
				if(productBrand != null){
					prodotto = new Product();
					prodotto.setIdentifier(parser.getAttributeValue(null, "id"));
					prodotto.setTitle(parser.getAttributeValue(null, "tit"));
					prodotto.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
					prodotto.setProductCategoryIdentifier(productCategory.getIdentifier());
					String thumbUrl = parser.getAttributeValue(null, "img1");
					if(thumbUrl != null && thumbUrl.length() > 0){
						Image im = new Image();
						im.setDownloaded(false);
						im.setIsThumb(true);
						im.setUrl(thumbUrl);
						im.setPosition(prodotto.getPosition());
						prodotto.setThumbUrl(thumbUrl);
						DAL.getInstance().addImage(im);
					}
					String imageUrl = parser.getAttributeValue(null, "img2");
					if(imageUrl != null && imageUrl.length() > 0){
						Image im = new Image();
						im.setDownloaded(false);
						im.setIsThumb(false);
						im.setUrl(imageUrl);
						im.setPosition(prodotto.getPosition());
						prodotto.setImageUrl(imageUrl);
						DAL.getInstance().addImage(im);
					}
					sectionsCounter = 1;
				}

			}
			/*Elemento collegato: designer del prodotto (cat 14) o parte di prodotto della finitura*/
			else if(name.equalsIgnoreCase("relatedEl")){
				// With a product open the cat attribute is required and must be an integer, and
				// only category 14 copies name into the product's designer.
				if(prodotto != null){
					String cat = parser.getAttributeValue(null, "cat");
					int category = Integer.parseInt(cat);
					if(category == 14) {
						String designer = parser.getAttributeValue(null, "name");
						prodotto.setDesigner(designer);
					}
				}
				// Inside finishing the prod id is appended to the group's list, which must already
				// exist.
				if(isFinishing){
                    String relatedId = parser.getAttributeValue(null, "prod");
                    
                    relatedProductPartsIDs.add(relatedId);
				}
			}
			else if(name.equalsIgnoreCase("photogalleryprodotto") || name.equalsIgnoreCase("photogallery")){
				// A gallery is created even with no product open; ref is stored as its product id,
				// and the product link is made at the end tag only when a product is open.
				productGallery = new ProductGallery();
				productGallery.setTitle(parser.getAttributeValue(null, "tit"));
				productGallery.setIdentifier(parser.getAttributeValue(null, "id"));
				productGallery.setProductId(parser.getAttributeValue(null, "ref"));
			}
			else if(name.equalsIgnoreCase("descrizionetecnicatechnicaldescription")){
				if(prodotto != null){
					descrizioneTecnicaSection = new ProductSection();
					descrizioneTecnicaSection.setIdentifier(parser.getAttributeValue(null, "id"));
					descrizioneTecnicaSection.setTitle(parser.getAttributeValue(null, "tit"));
					// The section takes the next counter value, but either fixed title moves it to
					// position 1. The title is required, since a null title throws here.
					descrizioneTecnicaSection.setPosition(++sectionsCounter);
					if(descrizioneTecnicaSection.getTitle().equalsIgnoreCase("Descrizione tecnica")){
						descrizioneTecnicaSection.setPosition(1);
					}
                    if(descrizioneTecnicaSection.getTitle().equalsIgnoreCase("Technical description")){
						descrizioneTecnicaSection.setPosition(1);
                    }
					DAL.getInstance().setProductSectionProductRelation(descrizioneTecnicaSection, prodotto);
				}
			}
			else if(name.equalsIgnoreCase("dimensionisize")){
				// The dimension section is saved and linked at once, and its id is kept for a
				// possible datasheet grouping.
				if(prodotto != null){
					dimensioniCiclo++;
					dimensioniSection = new ProductSection();
					dimensioniSection.setIdentifier(parser.getAttributeValue(null, "id"));
					dimensioniSection.setTitle(parser.getAttributeValue(null, "tit"));
					dimensioniSection.setPosition(++sectionsCounter);
					DAL.getInstance().addProductSection(dimensioniSection);
					sottosezioni.add(dimensioniSection.getIdentifier());
					DAL.getInstance().setProductSectionProductRelation(dimensioniSection, prodotto);
				}	
			}
			/*Scheda prodotto: raggruppa le sezioni dimensioni quando sono piu' di una*/
			
			else if(name.equalsIgnoreCase("schedaprodottodatasheet")){
			    // The datasheet claims a counter slot even if no grouping section is built later.
			    dataSheetTitle = parser.getAttributeValue(null, "tit");
				dataSheetPosition = ++sectionsCounter;
				dataSheetID = parser.getAttributeValue(null, "id");
                sottosezioni = new ArrayList<String>();
				dimensioniCiclo = 0;
			}
			else if(name.equalsIgnoreCase("sezioneprodotto")){
				}
			else if(name.equalsIgnoreCase("sottosezioneprodotto")){
				
				// The part is linked to the open product at its start and saved at its end tag.
				part = new ProductPart();
                part.setTitle(parser.getAttributeValue(null, "tit"));
                part.setIdentifier(parser.getAttributeValue(null, "id"));
                part.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                DAL.getInstance().setProductProductPartRelation(prodotto, part);

			}
			else if(name.equalsIgnoreCase("redazionali")){
				// Skipped subtrees never reach parseNext, so tags inside them are not processed
				// and their end tags are not seen.
				skip(parser);
			}
			else if(name.equalsIgnoreCase("download")){
				skip(parser);
			}
			else if(name.equalsIgnoreCase("cuoiohide")){
				skip(parser);
			}
			else if(name.equalsIgnoreCase("tipologia")){
				// Unlike most elements, a project category is saved at its start, with its image
				// taken from img3.
				if(productContract != null){
					projectCategory = new ProjectCategory();
					projectCategory.setIdentifier(parser.getAttributeValue(null,"id"));
					projectCategory.setTitle(parser.getAttributeValue(null, "tit"));
					projectCategory.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
					String imageUrl = parser.getAttributeValue(null, "img3");
					if(imageUrl != null && imageUrl.length() > 0){
						Image im = new Image();
						im.setUrl(imageUrl);
						im.setDownloaded(false);
						im.setIsThumb(true);
						im.setPosition(projectCategory.getPosition());
						DAL.getInstance().addImage(im);
						DAL.getInstance().setProjectCategoryImageRelation(projectCategory, im);

					}
					DAL.getInstance().addProjectCategory(projectCategory);
				}	
			}
			else if(name.equalsIgnoreCase("realizzazioneprojects")){
				/* Entro
				 *caricamento progetti */
				if(productContract != null){
					// A project needs both the contract block and a project category; its details
					// arrive through the following fields tag.
					if(projectCategory != null){
						project = new Project();
						project.setIdentifier(parser.getAttributeValue(null,"id"));
						project.setTitle(parser.getAttributeValue(null, "tit"));
					}
				}
			}
            else if(name.equalsIgnoreCase("finishing")){
                isFinishing = true;
            }
            else if(name.equalsIgnoreCase("gruppodifiniture")){
                // Starts a finishing group. Priority 0 gives base (1000000 - id) * 100, so id 12
                // gives 99998800. The list of related part ids is restarted, and progress counts
                // one step.
                if(isFinishing){
                    lastFinishingGroupId = parser.getAttributeValue(null, "id");
                    mainGroupPriority = 0;
                    mainGroupPosition = calculatemainGroupPosition(mainGroupPriority, lastFinishingGroupId);
                    relatedProductPartsIDs = new ArrayList<String>();
					
                    increasePercentage();
                }
            }
            else if(name.equalsIgnoreCase("pellileathers")){
                if(isFinishing){
                    pelliLeathers = new FinishingGroup();
                    pelliLeathers.setIdentifier(parser.getAttributeValue(null, "id"));
                    pelliLeathers.setTitle(parser.getAttributeValue(null, "tit"));

                    // Group position is the base plus pos. Base 99998800 with pos 3 gives
                    // 99998803.
                    pelliLeathers.setPosition(mainGroupPosition + Integer.parseInt(parser.getAttributeValue(null, "pos")));
                    // Links the group to every part id gathered by relatedEl tags since the group
                    // start, and saves the group at once.
                    if(relatedProductPartsIDs != null && relatedProductPartsIDs.toArray().length > 0){
                        for(String id : relatedProductPartsIDs){
                            DAL.getInstance().setFinishingGroupProductPartRelation(pelliLeathers, id);
                        }
                    }
                    DAL.getInstance().addFinishingGroup(pelliLeathers);
                }
            }
            else if(name.equalsIgnoreCase("pelleleather")){
                if(isFinishing){
                    if(pelliLeathers != null){
                       // The leather is saved at its end tag, once its fields have set its
                       // features.
                       pelleLeather = new Finishing();
                       pelleLeather.setIdentifier(parser.getAttributeValue(null, "id"));
                       pelleLeather.setTitle(parser.getAttributeValue(null, "tit"));
                       pelleLeather.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                    }
                }
            }
            else if(name.equalsIgnoreCase("tessutifabrics")){
                if(isFinishing){
                   tessutiFabrics = new FinishingGroup();
                   tessutiFabrics.setIdentifier(parser.getAttributeValue(null, "id"));
                   tessutiFabrics.setTitle(parser.getAttributeValue(null, "tit"));

                   // Same position rule and part links as the leather group.
                   tessutiFabrics.setPosition(mainGroupPosition + Integer.parseInt(parser.getAttributeValue(null, "pos")));
                   
                   if(relatedProductPartsIDs != null && relatedProductPartsIDs.toArray().length > 0){
						for(String id : relatedProductPartsIDs){
							DAL.getInstance().setFinishingGroupProductPartRelation(tessutiFabrics, id);
						}
					}
					DAL.getInstance().addFinishingGroup(tessutiFabrics);
                }
            }
            else if(name.equalsIgnoreCase("tessutofabric")){
                if(isFinishing){
                   if(tessutiFabrics != null){
                       // Built only inside an open fabric group and saved at its own end tag.
                       tessutoFabric = new Finishing();
                       tessutoFabric.setIdentifier(parser.getAttributeValue(null, "id"));
                       tessutoFabric.setTitle(parser.getAttributeValue(null, "tit"));
                       tessutoFabric.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));

                   }
                }
            }
            else if(name.equalsIgnoreCase("photogallerysolominiatura")){
                if(isFinishing){
                   photogallerysolominiatura = new FinishingGroup();
                   photogallerysolominiatura.setIdentifier(parser.getAttributeValue(null, "id"));
                   photogallerysolominiatura.setTitle(parser.getAttributeValue(null, "tit"));

                   // Same position rule and part links as the other groups, and it is saved
                   // immediately.
                   photogallerysolominiatura.setPosition(mainGroupPosition + Integer.parseInt(parser.getAttributeValue(null, "pos")));
                   if(relatedProductPartsIDs != null && relatedProductPartsIDs.toArray().length > 0){
						for(String id : relatedProductPartsIDs){
							DAL.getInstance().setFinishingGroupProductPartRelation(photogallerysolominiatura, id);
						}
					}
					DAL.getInstance().addFinishingGroup(photogallerysolominiatura);
                }
            }
            else if(name.equalsIgnoreCase("adv")){
                isADV = true;
            }
            else if(name.equalsIgnoreCase("campagnapubblicitariaadvertise")){
                if(isADV){
                    // Campaigns are recognised only inside adv, and the campaign is saved at its
                    // end tag.
                    printCategory = new PrintCategory();
                    printCategory.setIdentifier(parser.getAttributeValue(null,"id"));
                    printCategory.setTitle(parser.getAttributeValue(null, "tit"));
                    printCategory.setPosition(Integer.parseInt(parser.getAttributeValue(null, "pos")));
                }
            }
            else if(name.equalsIgnoreCase("catalog")){
                isCatalog = true;
				Utils.getInstance().Trace("<catalog>");
            }
            else if(name.equalsIgnoreCase("cataloghicatalogues")){
				Utils.getInstance().Trace("<cataloghicatalogues>");
                if(isCatalog){
                    catalogue = new Catalogue();
                    catalogue.setIdentifier(parser.getAttributeValue(null, "id"));
                    catalogue.setTitle(parser.getAttributeValue(null, "tit"));
                    // The position is parsed from the id attribute, so a catalogue id must be an
                    // integer.
                    catalogue.setPosition(Integer.parseInt(parser.getAttributeValue(null, "id")));
					Utils.getInstance().Trace("creazione catalogo ("+catalogue.getIdentifier()+","+catalogue.getTitle()+","+catalogue.getPosition()+")");
                    String thumbUrl = parser.getAttributeValue(null, "img1");
                    if(thumbUrl != null && thumbUrl.length() > 0){
                        Image finishingThumb = new Image();
                        finishingThumb.setIsThumb(true);
                        finishingThumb.setDownloaded(false);                            
                        finishingThumb.setUrl(thumbUrl);
                        finishingThumb.setPosition(catalogue.getPosition());
						Utils.getInstance().Trace("thumb catalogo = "+thumbUrl);
						catalogue.setThumbUrl(thumbUrl);
                        DAL.getInstance().addImage(finishingThumb);
                        DAL.getInstance().setCatalogueImageRelation(catalogue, finishingThumb);
                    }
                }
            }
			break;
			
		// End tags mostly store the element that the matching start tag opened and then clear its
		// field, so later tags no longer attach to it.
		case XmlPullParser.END_TAG:
			String name2 = parser.getName();
			parser.getLineNumber();
			parser.getPositionDescription();
			Utils.getInstance().Trace("fine </" + name2 + ">");

			if(name2.equalsIgnoreCase("sottosezionechisiamo")){
				// Saves the finished section, releases it so later paragraphs are ignored, and
				// counts one progress step.
				if(sottosezionechisiamo != null){
					DAL.getInstance().addParagraphSection(sottosezionechisiamo);
					sottosezionechisiamo = null;
					increasePercentage();
				}
				
			}
            else if(name2.equalsIgnoreCase("homeimage")){
                if(homeImages != null && homeImages.size() > 0) {
					// sceglie l'immagine con la risoluzione dello schermo o, a parita' di proporzioni, la piu' vicina per eccesso
					WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;
					HomeImage hi_found = null;
					// The starting lastDiff acts only as a placeholder, because the first
					// candidate always overwrites it.
					int lastDiff = 999999999;
					float myApect = ((float) width / (float) height);
					for (HomeImage hi : homeImages) {
						int cur_w = hi.getResolution().x;
						int cur_h = hi.getResolution().y;
						float cur_aspect = (float) cur_w / (float) cur_h;
						// An exact resolution match wins at once and stops the search.
						if (cur_w == width && cur_h == height) {
							hi_found = hi;
							break;
						} else {
							if (hi_found == null) {
								hi_found = hi;
								// The first candidate seeds lastDiff with its own area difference.
								// A later same-aspect candidate must beat that value to replace
								// it, or any larger one will when the first is smaller than the
								// screen.
								lastDiff = (cur_w * cur_h) - (width * height);
							}
							// Aspect ratios are compared as exact floats. For a 1280x720 screen,
							// candidates 1024x768, 1920x1080 and 2560x1440 give 1024x768 as the
							// first seed with diff -135168. 1920x1080 then wins with diff 1152000
							// because the old diff was negative, and 2560x1440 (diff 2764800) does
							// not beat it.
							if (myApect == cur_aspect) {
								int diff = (cur_w * cur_h) - (width * height);
								if ((diff < lastDiff || lastDiff < 0) && diff > 0) {
									hi_found = hi;
									lastDiff = diff;
								}
							}
						}
					}
					// Because the list is non-empty, a candidate is always chosen, and only that
					// one image is stored for the home entry.
					DAL.getInstance().addHomeImage(hi_found);
				}
            }
			else if(name2.equalsIgnoreCase("paragrafo")){
				if(paragrafo != null){
					DAL.getInstance().addParagraph(paragrafo);
					paragrafo = null;
				}	
			}
			else if(name2.equalsIgnoreCase("sedi")){
				if(sedi != null){
					DAL.getInstance().addParagraphSection(sedi);
					sedi = null;
				}
			}
			else if(name2.equalsIgnoreCase("sede")){
				if(sede != null){
					// An office that closes while the list is open gets that list as parent, and
					// its description paragraph is stored with it.
					if(sedi != null){
						sede.setParentId(sedi.getIdentifier());
						DAL.getInstance().addParagraphSection(sede);
						DAL.getInstance().setParagraphSectionParagraphSectionRelation(sedi, sede);
						if(descrizione != null){
							DAL.getInstance().addParagraph(descrizione);
							descrizione = null;
						}
						sede = null;
					}
				}
			}
			else if(name2.equalsIgnoreCase("galleryEl")){
				// Saves the office placeholder built at the galleryEl start together with its
				// image. Product and project images were already saved there.
				if(galleryEl != null && paragrafo != null && sede != null){
					/*Scrive oggetto*/
					DAL.getInstance().addImage(galleryEl);
					DAL.getInstance().addParagraph(paragrafo);
					paragrafo = null;
				}
				galleryEl = null;
			}
			else if(name2.equalsIgnoreCase("productspoliform")){
				// Clearing the brand makes category and product tags outside a list ignored.
				productBrand = null;
			}
			else if(name2.equalsIgnoreCase("productsvarenna")){
				productBrand = null;
			}
			else if(name2.equalsIgnoreCase("categoriacategory")){
				// Saves the category and counts one progress step.
				if(productCategory != null){
					DAL.getInstance().addProductCategory(productCategory);
					productCategory = null;
					increasePercentage();
				}
			}
			else if(name2.equalsIgnoreCase("prodottoproduct")){
				// The brand relation is set before the product is stored, using the list the
				// product appeared in.
				if(prodotto != null){
					DAL.getInstance().setProductBrandRelation(prodotto, productBrand);
					DAL.getInstance().addProduct(prodotto);
					prodotto = null;
				}	
			}
			else if(name2.equalsIgnoreCase("photogalleryprodotto") || name2.equalsIgnoreCase("photogallery")){
				if(productGallery != null){
					DAL.getInstance().addProductGallery(productGallery);
					// A gallery closed outside a product is still saved, just without a product
					// link.
					if(prodotto != null)
						DAL.getInstance().setProductProductGalleryRelation(prodotto, productGallery);
					productGallery = null;
				}	
			}
			else if(name2.equalsIgnoreCase("descrizionetecnicatechnicaldescription")){
				if(descrizioneTecnicaSection != null){
					DAL.getInstance().addProductSection(descrizioneTecnicaSection);
					descrizioneTecnicaSection = null;
				}
				// The reset means dimension sections before this point do not count toward a later
				// grouping.
				dimensioniCiclo = 0;
			}
			else if(name2.equalsIgnoreCase("dimensionisize")){
				// Dimension sections were already saved at their start, so the end tag only
				// releases the field.
				if(dimensioniSection != null){
					dimensioniSection = null;
				}
			}
			else if(name2.equalsIgnoreCase("schedaprodottodatasheet")){
			    // A grouping section is built only for more than one dimension section. Product
			    // start (1), a titled technical description (counter 2), a datasheet (3) and two
			    // dimensions (4, 5) give a grouping at 3 with children 4 and 5. With one dimension
			    // section it stays linked directly to the product.
			    if(dimensioniCiclo > 1) {
					if (dataSheetTitle != null) {
						multiProductSection = new ProductSection();
						multiProductSection.setTitle(dataSheetTitle);
						multiProductSection.setPosition(dataSheetPosition);
						multiProductSection.setIdentifier(dataSheetID);
						DAL.getInstance().addProductSection(multiProductSection);
						DAL.getInstance().setProductSectionProductRelation(multiProductSection, prodotto);
						for(String id : sottosezioni){
							DAL.getInstance().setProductSectionProductSectionRelation(multiProductSection,id);
						}
						dataSheetTitle = null;
						multiProductSection = null;
						dataSheetID = null;
					}
				}
			}
			else if(name2.equalsIgnoreCase("sottosezioneprodotto")){
				if(part != null){
					DAL.getInstance().addProductPart(part);
					part = null;
				}
			}
			else if(name2.equalsIgnoreCase("productscontract")){
				// Closing the contract block counts one progress step and disables contract-only
				// tags again.
				if(productContract != null){
					increasePercentage();
					productContract = null;
				}
			} 
			else if(name2.equalsIgnoreCase("realizzazioneprojects")){
				/* Entro
				 *caricamento progetti */
				if(project != null){
					// Every project is stored with the contract brand identifier, whatever brand
					// flags its fields carried.
					DAL.getInstance().addProject(project);
					DAL.getInstance().setProjectBrandRelation(project, "poliformcontract");
					project = null;
				}
			}
            else if(name2.equalsIgnoreCase("finishing")){
                isFinishing = false;
            }
            else if(name2.equalsIgnoreCase("pellileathers")){
                // Finishings created inside the group already hold its identifier, so clearing the
                // field loses nothing.
                pelliLeathers = null;
            }
            else if(name2.equalsIgnoreCase("pelleleather")){
                if(pelleLeather != null){
					// The leather must still be inside its group here, since the group identifier
					// is read at the end tag.
					pelleLeather.setFinishingGroupIdentifier(pelliLeathers.getIdentifier());
                    DAL.getInstance().addFinishing(pelleLeather);
                    DAL.getInstance().setFinishingFinishingGroupRelation(pelliLeathers, pelleLeather);
                }
                pelleLeather = null;
                // Resetting the counter makes the next leather's first gallery element supply its
                // thumbnail.
                galleryElCounter = 0;
            }
            else if(name2.equalsIgnoreCase("tessutifabrics")){
                tessutiFabrics = null;
            }
            else if(name2.equalsIgnoreCase("tessutofabric")){
                if(tessutoFabric != null){
					// Same rule as for leather: the fabric is saved with its group's identifier
					// and linked to that group.
					tessutoFabric.setFinishingGroupIdentifier(tessutiFabrics.getIdentifier());
                    DAL.getInstance().addFinishing(tessutoFabric);
                    DAL.getInstance().setFinishingFinishingGroupRelation(tessutiFabrics, tessutoFabric);
                }
                tessutoFabric = null;
                galleryElCounter = 0;
            }
            else if(name2.equalsIgnoreCase("photogallerysolominiatura")){
                photogallerysolominiatura = null;
            }
            else if(name2.equalsIgnoreCase("fields")){
                // Features are joined with |*|, maintenance names with commas, and the two parts
                // with |+|. Fabric features [tip|A, comp|B] with maintenance [m1, m2] give
                // tip|A|*|comp|B|+|m1,m2. Leather maintenance is never filled, so a leather string
                // ends with |+|.
                if(isFinishing){
                   if(tessutoFabric != null){
                        String joinedM = "";
                        String joinedF = "";

                        if(maintenance != null)
                            joinedM = android.text.TextUtils.join(",", maintenance);

                        if(features != null)
                            joinedF = android.text.TextUtils.join("|*|", features);

                        String allFeatures = joinedF+"|+|"+joinedM;
                        tessutoFabric.setFeatures(allFeatures);
                       }
                    if(pelleLeather != null) {
                        String joinedM = "";
                        String joinedF = "";

                        if (maintenance != null)
                            joinedM = android.text.TextUtils.join(",", maintenance);

                        if (features != null)
                            joinedF = android.text.TextUtils.join("|*|", features);

                        String allFeatures = joinedF + "|+|" + joinedM;
                        pelleLeather.setFeatures(allFeatures);
                    }
                }
            }
            else if(name2.equalsIgnoreCase("adv")){
                isADV = false;
            }
            else if(name2.equalsIgnoreCase("campagnapubblicitariaadvertise")){
                // Saves the campaign and counts one progress step; the field is cleared either
                // way.
                if(printCategory != null){
                    DAL.getInstance().addPrintCategory(printCategory);
                    increasePercentage();
                }
                printCategory = null;
            }
            else if(name2.equalsIgnoreCase("catalog")){
                // After this, cataloghicatalogues tags no longer create catalogues.
                isCatalog = false;
				Utils.getInstance().Trace("</catalog>");
            }
            else if(name2.equalsIgnoreCase("cataloghicatalogues")){
				Utils.getInstance().Trace("</cataloghicatalogues>");
                // Saves the catalogue and counts one progress step; the field is cleared either
                // way.
                if(catalogue != null){
                    DAL.getInstance().addCatalogue(catalogue);
                    increasePercentage();
                }
                catalogue = null;
            }
			break;
		// Text between tags lands here and is ignored. Only descrizione reads text, and it does so
		// itself.
		default:
			break;
		}
		return result;
	}
	/**
	 * Passes the new count to the listener on every step.
	 */
	private void increasePercentage(){
		percentage++;
		controlProcessListener.ProcessUpdate(percentage);
	}
    /**
     * Next project position; it starts at 1 and is never reset, so a second run continues
     * numbering.
     */
    int contractOrder = 1;
    /**
     * Upper bound of the labN and testoN pairs read for a technical description.
     */
    private static final int MAX_TEC_DESC = 15;
    /**
     * Upper bound of the imgDisegniTecniciN attributes read for a dimension section.
     */
    private static final int MAX_TEC_DRW = 5;
    /**
     * Higher priority gives a larger base, and within one priority a lower id gives a larger base.
     * The factor 100 lets pos values 0 to 99 be added without reaching the next id's range. The
     * arithmetic is int: with non-negative ids, priorities up to 20 stay in range, and from 21
     * upward the multiplication wraps.
     */
    private int calculatemainGroupPosition(int mainGroupPriority, String id){
        return ((1000000 + mainGroupPriority - Integer.parseInt(id)) * 100);
    }


    
}
