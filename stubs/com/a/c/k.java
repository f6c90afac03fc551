/*
 * Stand-in for com.a.c.k of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Document.
 */
package com.a.c;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;

public class k extends Document {

	public k(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
		super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
	}

	public void a() {
		open();
	}

	public boolean a(Element element) {
		return add(element);
	}

	public void b() {
		newPage();
	}

	public void c() {
		close();
	}

	public void a(String title) {
		addTitle(title);
	}

	public void b(String subject) {
		addSubject(subject);
	}

	public void c(String keywords) {
		addKeywords(keywords);
	}

	public void d(String creator) {
		addCreator(creator);
	}

	public void e(String author) {
		addAuthor(author);
	}

	public float l() {
		return left();
	}

	public float m() {
		return right();
	}

	public float n() {
		return top();
	}

	public float o() {
		return bottom();
	}
}
